/*
 * Builds one AnimationSet from optional translate, scale and alpha parts and plays them together
 * on a view, with an optional callback once the set ends. Each setter creates a child animation
 * with its fixed default duration and adds it to the set. It keeps the latest child of each kind
 * in a field so the duration setters can change it. startEffect plays the set on the view given to
 * the constructor, while getEffect hands the same set to callers that start it themselves.
 */
package com.syvalin.mxhome.screeneffect;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/*
 * 간단한 애니메이션 효과를 적용하기 위한 단순 클래스
 */
public class AnimationEffect {
	public static final int ALPHA_ORIGINAL_DURATION = 300; // 알파 애니메이션 기본 실행 시간
	public static final int DURATION_500 = 500;

	public static final int TRANS_ORIGINAL_DURATION = 200;
	public static final int SCALE_ORIGINAL_DURATION = 100;
	public static final float SCALE_02 = 0.2f;
	public static final float SCALE_05 = 0.5f;
	public static final float SCALE_08 = 0.8f;
	public static final float SCALE_DEFAULT = 1.0f;
	public static final float SCALE_CENTER = 0.5f;

	/**
	 * Built with shareInterpolator true, so the children use the set's interpolator instead of
	 * their own while each keeps its own duration.
	 */
	private AnimationSet aniSet; // Multi 애니메이션을 적용할 AnimationSet
	private AnimationEffectInterface.OnDropEffectListener listener;
	private AlphaAnimation aniAlpha; // 알파 애니메이션
	private ScaleAnimation aniScale; // 크기 애니메이션
	private TranslateAnimation aniTrans; // 이동 애니메이션
	private View view; // 애니메이션을 적용할 View

	public AnimationEffect() {
		// AnimationSet 생성
		aniSet = new AnimationSet(true);
	}

	public AnimationEffect(View view) {
		this.view = view;

		// AnimationSet 생성
		aniSet = new AnimationSet(true);
	}

	// 애니메이션이 완료된 후 호출될 리스너 등록
	public void setOnDropEffectListener(AnimationEffectInterface.OnDropEffectListener listener) {
		this.listener = listener;
		// The listener goes on the set, not on a child, so the callback fires once when the whole
		// set ends.
		aniSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// 애니메이션이 끝난 후 핸들러를 통해 메시지를 전달
			public void onAnimationEnd(Animation animation) {
				// new Handler() uses the current thread's looper, and posting runs the callback as
				// a later message instead of inside onAnimationEnd. The view passed back is the
				// one from the constructor, so it is null after the no-arg constructor.
				new Handler().post(new Runnable() {
					public void run() {
						// 리스너를 통해 애니메이션이 전부 완료되었음을 알림
						listener.onDropEffectEnd(view);
					}
				});
			}
		});
	}

	public void setTrans(int fromX, int toX, int fromY, int toY) {
		aniTrans = new TranslateAnimation(fromX, toX, fromY, toY);
		aniTrans.setDuration(TRANS_ORIGINAL_DURATION);
		aniSet.addAnimation(aniTrans);
	}

	/**
	 * Grows from the given factor to full size about the view centre; for example
	 * setScale(SCALE_05) goes from half size to 1.0 in 100 ms. Each call adds another child, so
	 * two calls make two scales run together.
	 */
	public void setScale(float scale) {
		aniScale = new ScaleAnimation(scale, SCALE_DEFAULT, scale,
				SCALE_DEFAULT, Animation.RELATIVE_TO_SELF, SCALE_CENTER,
				Animation.RELATIVE_TO_SELF, SCALE_CENTER);
		aniScale.setDuration(SCALE_ORIGINAL_DURATION);
		aniSet.addAnimation(aniScale);
	}

	public void setScale(float fromScale, float toScale) {
		aniScale = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
				Animation.RELATIVE_TO_SELF, SCALE_CENTER,
				Animation.RELATIVE_TO_SELF, SCALE_CENTER);
		aniScale.setDuration(SCALE_ORIGINAL_DURATION);
		aniSet.addAnimation(aniScale);
	}

	public void setScale(float fromScale, float toScale, float pivotX,
			float pivotY) {
		// Pivots are fractions of the view's own size, so 0.5, 0.5 is the centre and 0, 0 the
		// top-left corner.
		aniScale = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
				Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
		aniScale.setDuration(SCALE_ORIGINAL_DURATION);

		aniSet.addAnimation(aniScale);
	}

	public void setAlpha(float from, float to) {
		aniAlpha = new AlphaAnimation(from, to);
		aniAlpha.setDuration(ALPHA_ORIGINAL_DURATION);
		aniSet.addAnimation(aniAlpha);
	}

	public void startEffect() {
		// Raises the view above its siblings in the parent before playing; this needs the
		// constructor that takes a view.
		view.bringToFront();
		view.startAnimation(getEffect());
	}

	public AnimationSet getEffect() {
		return aniSet;
	}

	/**
	 * Changes only the scale made by the latest setScale call; setScale must come first or
	 * aniScale is still null.
	 */
	public void setScaleDuration(int duration) {
		aniScale.setDuration(duration);
	}
	
	/**
	 * Like the scale setter, this needs an earlier setTrans call and affects only the latest
	 * translate.
	 */
	public void setTransDuration(int duration) {
		aniTrans.setDuration(duration);
	}
	
	public void setAlphaDuration(int duration) {
		aniAlpha.setDuration(duration);
	}
}
