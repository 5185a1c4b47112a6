/*
 * Flips from one view to another in two 200 ms halves. After setView and setAnimation,
 * startAnimationYRotate1 turns the first view edge-on around Y. When that ends, the listener hides
 * the first view, shows the second and turns it in from edge-on in the same direction.
 */
package com.syvalin.mxhome.screeneffect;

import android.view.View;
import android.view.animation.Animation;

public class FlipAnimationAdapter {

	public static final int FORWARD = 0;
	public static final int REVERSE = 1;
	private FlipAnimation ani1;
	private FlipAnimation ani2;
	private static final int DURING = 200;
	private View view1;
	private View view2;

	private int direction;

	public void setView(View view1, View view2) {
		this.view1 = view1;
		this.view2 = view2;
		// The second view starts hidden, so only the first shows until the first half ends.
		this.view2.setVisibility(View.INVISIBLE);
	}

	/******
	 * 애니메이션 정의
	 ******/
	public void setAnimation() {
		// Sizes are read now, so call this after layout, once getWidth and getHeight are no longer
		// 0. The second view falls back to the first view's size when it reports 0.
		ani1 = new FlipAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1.0f, view1.getWidth(),
				view1.getHeight());
		ani2 = new FlipAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1.0f, view2.getWidth() == 0 ? view1
						.getWidth() : view2.getWidth(),
				view2.getHeight() == 0 ? view1.getHeight() : view2.getHeight());
		ani1.setDuration(DURING);
		ani2.setDuration(DURING);

		ani1.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				view1.setVisibility(View.INVISIBLE);
				view2.setVisibility(View.VISIBLE);
				// direction was stored by startAnimationYRotate1, so both halves turn the same
				// way.
				startAnimationYRotate2(getDirection());
			}
		});
	}

	/******
	 * View1 에니메이션을 실행합니다.
	 * 
	 * @param direction
	 ******/
	public void startAnimationYRotate1(int direction) {
		view1.startAnimation(ani1);
		// The rotate type is set just after the start and read in applyTransformation on each
		// frame, so it still takes effect. A direction other than FORWARD or REVERSE leaves both
		// the type and the stored direction unchanged.
		switch (direction) {
		case FORWARD:
			ani1.setRotate(FlipAnimation.YROTATE1_FORWARD);
			setDirection(direction);
			break;
		case REVERSE:
			ani1.setRotate(FlipAnimation.YROTATE1_REVERSE);
			setDirection(direction);
			break;
		}
	}

	/******
	 * View2 에니메이션을 실행합니다.
	 * 
	 * @param direction
	 ******/
	public void startAnimationYRotate2(int direction) {
		view2.startAnimation(ani2);
		switch (direction) {
		case FORWARD:
			ani2.setRotate(FlipAnimation.YROTATE2_FORWARD);
			break;
		case REVERSE:
			ani2.setRotate(FlipAnimation.YROTATE2_REVERSE);
			break;
		}
	}

	private void setDirection(int direction) {
		this.direction = direction;
	}

	private int getDirection() {
		return direction;
	}

}
