/*
 * Plays short attention effects on views picked by number: a zoom in or out, an upward bounce, a
 * sideways bounce or a sideways wobble. Each effect chains plain animations, and each step starts
 * the next one from its onAnimationEnd. Every non-null view passed to Effect is remembered, so
 * abortAnimation can clear whatever still runs on them and then forget them. Directional effects
 * read 0 as left, 1 as right and any other value as left. The wobble chains end with CustomBounce,
 * an interpolator that reaches the target, falls back and settles in shrinking rebounds.
 */
package com.syvalin.mxhome.screeneffect;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.List;

public class DesktopAniEffect {

	/**
	 * Grows by one entry for each Effect call with a non-null view, including duplicates and
	 * effect 0, and is emptied only by abortAnimation.
	 */
	private List<View> mList = new ArrayList<View>();
	/**
	 * Holds only the effect number of the latest Effect call.
	 */
	private int setEffect;

	public DesktopAniEffect(Context _context) {

	}

	/**
	 * Effect numbers are 0 none, 1 zoom in, 2 zoom out, 3 bounce up, 4 sideways bounce and 5
	 * sideways wobble; any other number just clears the view's animation. A null view is ignored
	 * and not recorded, and direction matters only for 4 and 5.
	 */
	public void Effect(View _View, int direction, int _number) {
		if (_View != null) {
			mList.add(_View);
			setEffect = _number;
			switch (setEffect) {
			case 0:
				/* 애니메이션 없음. */
				_View.clearAnimation();
				break;
			case 1:
				/* 스케일 줌인 효과 */
				scaleZoomInAni(_View);
				break;
			case 2:
				/* 스케일 줌아웃 효과 */
				scaleZoomOutAni(_View);
				break;
			case 3:
				/* 바운스 */
				bounceAni(_View);
				break;
			case 4:
				/* 바운스(방향성) */
				bounceDirectionAni(_View, direction);
				break;
			case 5:
				/* 로테이션(방향성) */
				rotateDirectionAni(_View, direction);
				break;

			default:
				_View.clearAnimation();
				break;
			}
		}
	}

	/**
	 * 스케일 줌인 애니메이션 효과.
	 * 
	 * @param _View
	 */
	private void scaleZoomInAni(View _View) {
		final View view = _View;

		// Grows to 120% about the centre in 200 ms, then the listener shrinks it from 120% back to
		// 100% in another 200 ms, 400 ms in all. The view is held in a final local so the listener
		// can reach it.
		Animation _Ani = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		_Ani.setDuration(200);
		view.startAnimation(_Ani);
		_Ani.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				Animation _Ani = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				_Ani.setDuration(200);
				view.startAnimation(_Ani);
			}
		});
	}

	/**
	 * 스케일 줌아웃 애니메이션 효과.
	 * 
	 * @param _View
	 */
	private void scaleZoomOutAni(View _View) {
		final View view = _View;

		// Same two-step pattern as the zoom in, but down to 80% and back.
		Animation _Ani = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		_Ani.setDuration(200);
		view.startAnimation(_Ani);
		_Ani.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				Animation _Ani = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				_Ani.setDuration(200);
				view.startAnimation(_Ani);
			}
		});
	}

	/**
	 * 바운스 상하 애니메이션 효과.
	 * 
	 * @param _View
	 */
	private void bounceAni(View _View) {
		final View view = _View;

		// Integer arguments are pixel offsets: up 15 px in 100 ms, then the listener brings it
		// from -15 back to 0 over 300 ms with BounceInterpolator, so it lands with small rebounds.
		TranslateAnimation _Ani = new TranslateAnimation(0, 0, 0, -15);
		_Ani.setDuration(100);
		view.startAnimation(_Ani);
		_Ani.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {

				TranslateAnimation _Ani = new TranslateAnimation(0, 0, -15, 0);
				_Ani.setInterpolator(new BounceInterpolator());
				_Ani.setDuration(300);
				view.startAnimation(_Ani);
			}
		});
	}

	/**
	 * 방향성 바운스 애니메이션
	 * 
	 * @param _View
	 */
	private void bounceDirectionAni(View _View, int direction) {
		// 0 goes left, 1 goes right, and any other value also goes left.
		switch (direction) {
		case 0:
			/* 좌측 이동 */
			bounceLeftAni(_View);
			break;
		case 1:
			/* 우측 이동 */
			bounceRightAni(_View);
			break;
		default:
			bounceLeftAni(_View);
			break;
		}
	}

	private void bounceRightAni(View _View) {
		final View view = _View;

		// Mirror of bounceLeftAni, moving 15 px to the right and back.
		TranslateAnimation _Ani = new TranslateAnimation(0, 15, 0, 0);
		_Ani.setDuration(100);
		view.startAnimation(_Ani);
		_Ani.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {

				TranslateAnimation _Ani = new TranslateAnimation(15, 0, 0, 0);
				_Ani.setInterpolator(new BounceInterpolator());
				_Ani.setDuration(300);
				view.startAnimation(_Ani);
			}
		});
	}

	private void bounceLeftAni(View _View) {
		final View view = _View;

		TranslateAnimation _Ani = new TranslateAnimation(0, -15, 0, 0);
		_Ani.setDuration(100);
		view.startAnimation(_Ani);
		_Ani.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {

				TranslateAnimation _Ani = new TranslateAnimation(-15, 0, 0, 0);
				_Ani.setInterpolator(new BounceInterpolator());
				_Ani.setDuration(300);
				view.startAnimation(_Ani);
			}
		});
	}

	/**
	 * 애니메이션 방향성 입니다.
	 * 
	 * @param _View
	 * @param direction
	 */
	private void rotateDirectionAni(View _View, int direction) {
		// 0 tilts left, 1 tilts right, and any other value also tilts left.
		switch (direction) {
		case 0:
			/* 좌측 회전 */
			rotateLeftAni(_View);
			break;
		case 1:
			/* 우측 회전 */
			rotateRightAni(_View);
			break;
		default:
			rotateLeftAni(_View);
			break;
		}
	}

	/**
	 * 우측 방향의 로테이션 애니메이션.
	 * 
	 * @param _View
	 */
	private void rotateRightAni(View _View) {
		final View view = _View;

		// Three steps, 600 ms in all: tilt to 15 degrees about the centre in 100 ms, swing across
		// to -15 in 200 ms, then return to 0 in 300 ms with CustomBounce. Each step starts at the
		// angle where the previous one stopped, so the motion stays continuous.
		RotateAnimation _Ani = new RotateAnimation(0, 15,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		_Ani.setDuration(100);
		view.startAnimation(_Ani);
		_Ani.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				RotateAnimation _Ani = new RotateAnimation(15, -15,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				_Ani.setDuration(200);
				view.startAnimation(_Ani);
				_Ani.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {

					}

					public void onAnimationRepeat(Animation animation) {

					}

					public void onAnimationEnd(Animation animation) {
						RotateAnimation _Ani = new RotateAnimation(-15, 0,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						_Ani.setInterpolator(new CustomBounce());
						_Ani.setDuration(300);
						view.startAnimation(_Ani);
					}
				});
			}
		});
	}

	/**
	 * 좌측 방향의 로테이션 애니메이션.
	 * 
	 * @param _View
	 */
	private void rotateLeftAni(View _View) {
		final View view = _View;

		// Mirror of rotateRightAni: -15 degrees, then across to 15, then back to 0.
		RotateAnimation _Ani = new RotateAnimation(0, -15,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		_Ani.setDuration(100);
		view.startAnimation(_Ani);
		_Ani.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				RotateAnimation _Ani = new RotateAnimation(-15, 15,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				_Ani.setDuration(200);
				view.startAnimation(_Ani);
				_Ani.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {

					}

					public void onAnimationRepeat(Animation animation) {

					}

					public void onAnimationEnd(Animation animation) {
						RotateAnimation _Ani = new RotateAnimation(15, 0,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);

						_Ani.setInterpolator(new CustomBounce());
						_Ani.setDuration(300);
						view.startAnimation(_Ani);
					}
				});
			}
		});
	}

	/**
	 * 에니메이션을 중지합니다.
	 */
	public void abortAnimation() {
		// Clears each recorded view, then empties the list so the same views are not cleared again
		// on the next call.
		if (mList != null) {
			for (View v : mList) {
				v.clearAnimation();
			}

			mList.clear();
		}
	}

	/**
	 * An inner, non-static class, so it needs a DesktopAniEffect instance; the listeners here
	 * create it from inside one.
	 */
	public class CustomBounce extends BounceInterpolator {
		/**
		 * The parabola 8t², which each branch below shifts so its low point sits at a set value
		 * and its ends meet the neighbouring branches near 1.0.
		 */
		private float bounce(float t) {
			return t * t * 8f;
		}

		public float getInterpolation(float t) {
			// Scaling t by 1.1226 makes the last branch end at 1.0: at t=1,
			// 1.1226-1.0435=0.0791, 8*0.0791^2 is about 0.05, plus 0.95 gives 1.0.
			t *= 1.1226f;
			// In scaled t, the first arc rises from 0 to 1.0 at 0.3535. The second dips to 0.7 at
			// 0.54719 and returns to 1.0 at 0.7408, the third dips to 0.9 at 0.8526, and the last
			// dips to 0.95. For the -15 to 0 wobble, 0.7 means -4.5 degrees, so the rebounds are
			// about 4.5, 1.5 and 0.75 degrees. Input 0.3 scales to 0.3368 and gives 0.907.
			if (t < 0.3535f)
				return bounce(t);
			else if (t < 0.7408f)
				return bounce(t - 0.54719f) + 0.7f;
			else if (t < 0.9644f)
				return bounce(t - 0.8526f) + 0.9f;
			else
				return bounce(t - 1.0435f) + 0.95f;
		}
	}
}
