/*
 * An animation that turns a view edge-on around its centre, used as one half of a two-view flip.
 * On each frame applyTransformation picks an angle from the rotate type, and transformImage builds
 * the matrix with a Camera. It rotates about X or Y, pushes back in depth as the angle grows, and
 * pivots on the centre of the width and height given at construction. Types 0, 1, 4 and 5 turn
 * between 0 and 90 degrees as the first half, types 2, 3, 6 and 7 from 90 back to 0 as the second,
 * and REVERSE types turn the other way.
 */
package com.syvalin.mxhome.screeneffect;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * 플립 에니메이션 클래스입니다.
 * 
 */

public class FlipAnimation extends TranslateAnimation {

	public static final int XROTATE1_FORWARD = 0;
	public static final int XROTATE1_REVERSE = 1;
	public static final int XROTATE2_FORWARD = 2;
	public static final int XROTATE2_REVERSE = 3;
	public static final int YROTATE1_FORWARD = 4;
	public static final int YROTATE1_REVERSE = 5;
	public static final int YROTATE2_FORWARD = 6;
	public static final int YROTATE2_REVERSE = 7;

	private static final int ANGLE90 = 90; // 회전 각도
	private Camera mCamera; // 카메라
	private int width;
	private int height;

	/**
	 * The rotate type is 0 (XROTATE1_FORWARD) until setRotate is called. It is read on every
	 * frame, so it can be set after the animation starts.
	 */
	private int setRotate;

	public FlipAnimation(int x1Type, float x1Value, int y1Type, float y1Value,
			int x2Type, float x2Value, int y2Type, float y2Value, int width,
			int height) {
		super(x1Type, x1Value, y1Type, y1Value, x2Type, x2Value, y2Type,
				y2Value);
		mCamera = new Camera();
		this.setWidth(width);
		this.setHeight(height);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// Clearing drops the translation super just applied, so the frame shows only the camera
		// matrix built below.
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		switch (getRotate()) {
		/* 애니메이션 X축(0,2) Y축 (4,6) */
		case XROTATE1_FORWARD:
		case XROTATE1_REVERSE:
			// The angle is in whole degrees, cast before negation. At interpolatedTime 0.5 the
			// first-half types give -45 and the second-half types give 90 - 45 = 45.
			transformImage(t, -(int) (interpolatedTime * ANGLE90));
			break;
		case XROTATE2_FORWARD:
		case XROTATE2_REVERSE:
			transformImage(t, ANGLE90 - (int) (interpolatedTime * ANGLE90));
			break;
		case YROTATE1_FORWARD:
		case YROTATE1_REVERSE:
			transformImage(t, -(int) (interpolatedTime * ANGLE90));
			break;
		case YROTATE2_FORWARD:
		case YROTATE2_REVERSE:
			transformImage(t, ANGLE90 - (int) (interpolatedTime * ANGLE90));
			break;
		default:
			transformImage(t, -(int) (interpolatedTime * ANGLE90));
			break;
		}

	}

	private void transformImage(Transformation t, int rotationAngle) {
		mCamera.save();

		Matrix imageMatrix = t.getMatrix();

		int imageWidth = getWidth();
		int imageHeight = getHeight();
		int halfImageWidth = imageWidth / 2;
		int halfImageHeight = imageHeight / 2;

		/* 0°에서 -90°로 가는 구간은 zoom out, 90°에서 0°로 가는 구간은 zoom in */
		int depthZ = (int) Math.abs(Math.sin(rotationAngle * Math.PI / 180)
				* halfImageHeight);

		// Depth example: with height 200 at 45 degrees, |sin 45| * 100 = 70.7, cut to 70. Depth is
		// 0 when flat-on and half the height when edge-on.
		mCamera.translate(0.0f, 0.0f, depthZ);

		switch (getRotate()) {
		case XROTATE1_FORWARD:
		case XROTATE2_FORWARD:
			mCamera.rotateX(rotationAngle);
			break;
		case XROTATE1_REVERSE:
		case XROTATE2_REVERSE:
			// Negating the angle flips the direction of the turn for the REVERSE types.
			mCamera.rotateX(-rotationAngle);
			break;
		case YROTATE1_FORWARD:
		case YROTATE2_FORWARD:
			mCamera.rotateY(rotationAngle);
			break;
		case YROTATE1_REVERSE:
		case YROTATE2_REVERSE:
			mCamera.rotateY(-rotationAngle);
			break;
		default:
			mCamera.rotateX(rotationAngle);
			break;
		}
		mCamera.getMatrix(imageMatrix);
		// preTranslate moves the centre to the origin before the camera transform and
		// postTranslate moves it back, so the turn pivots on the centre rather than the top-left
		// corner.
		imageMatrix.preTranslate(-halfImageWidth, -halfImageHeight);
		imageMatrix.postTranslate(halfImageWidth, halfImageHeight);
		// Undoes this frame's translate and rotate, so each frame starts from an unchanged camera.
		mCamera.restore();
	}

	private void setWidth(int width) {
		this.width = width;
	}

	private int getWidth() {
		return width;
	}

	private void setHeight(int height) {
		this.height = height;
	}

	private int getHeight() {
		return height;
	}

	public void setRotate(int _setRotate) {
		this.setRotate = _setRotate;
	}

	private int getRotate() {
		return setRotate;
	}
}
