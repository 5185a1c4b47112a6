/*
 * Turns the current drag position of a page into an android.graphics.Matrix for one of several
 * transition styles. setParams stores the page's left, right and center x mirrored across the
 * layout width. Each rotate method derives an angle, depth or scale from those values and runs a
 * Camera save/transform/getMatrix/restore sequence. It then shifts the shared matrix with pre- and
 * post-translations. Every rotate method writes into and returns the same Matrix instance, and
 * with the shortcut flag set it returns that matrix untouched from the previous call. The width,
 * half sizes and indicator offset are static and set by the constructor, so a later instance
 * changes them for all instances.
 */
package com.syvalin.mxhome.screeneffect;

import android.graphics.Camera;
import android.graphics.Matrix;

public class ScreenEffect {
    // 页面转换效果
    public static final float angle45 = 45.0f;

    public static final int zoomDepthCube = 4;
    public static final float angle90 = 90.0f;
    public static final float angle180 = angle90 * 2;
    public static final float angle270 = angle90 * 3;
    public static final float angle60 = 60.0f;

    public static final float intZero = 0.0f;
    // 要拖动的页面离左边界的距离
    private int centerXCanvas;
    private int leftCanvas;
    private int rightCanvas;
    private float rotationAngle;
    private Camera camera;
    private Matrix matrix;
    private static int indicator;

    private boolean shortCutFlag = false;

    //===========================Condition params================================================
    public final static int cubeMaxAngle = 74;

    /**
     * widthLayout is the divisor in every angle formula, so a width of 0 makes the results
     * infinite or NaN.
     */
    private static int widthLayout;
    private static int halfWidth;
    private static int halfHeight;
    public final static double oneHalf = 1.5;

    //===========================end=============================================================

    public ScreenEffect(int indicatorHeight, int paddingTop, int paddingDown, int screenWidth) {
        camera = new Camera();
        matrix = new Matrix();
        indicator = indicatorHeight;
        widthLayout = screenWidth;
        halfWidth = screenWidth / 2;
        halfHeight = paddingDown / 2;
    }

    public Matrix rotatePage() {
        Matrix ret = null;
        if (!shortCutFlag) {
            // The tilt grows linearly with the page center's distance from the screen center: with
            // width 480 and centerXCanvas 120, (240 - 120) / 480 * 60 = 15 degrees about the x
            // axis.
            rotationAngle = ((float) (halfWidth - centerXCanvas)) / widthLayout * angle60;
            camera.save();
            camera.translate(0, 0, 0);
            camera.rotateX(rotationAngle);
            camera.getMatrix(matrix);
            camera.restore();

            // A page not reaching the right edge is moved right by the gap and down by the
            // indicator; otherwise it is shifted left by leftCanvas before the rotation.
            if (rightCanvas != widthLayout) {
                matrix.postTranslate(widthLayout - rightCanvas, indicator);
            } else {
                matrix.preTranslate(-leftCanvas, indicator);
            }
            ret = matrix;
        } else {
            ret = matrix;
        }

        return ret;
    }

    public Matrix rotateCube() {
        Matrix ret = null;
        if (!shortCutFlag) {

            // Same offset formula scaled to 180 degrees, then clamped to ±74: width 480 with
            // centerXCanvas 0 gives 90, which becomes 74.
            rotationAngle = ((float) (halfWidth - centerXCanvas)) / widthLayout * angle180;
            if (rotationAngle < -cubeMaxAngle) rotationAngle = -cubeMaxAngle;
            if (rotationAngle > cubeMaxAngle) rotationAngle = cubeMaxAngle;
            // zoomOut is the angle's distance from 0 or 90, whichever is nearer, times 4, so depth
            // peaks at 45 degrees: 30 gives 120, 45 gives 180, 74 gives |74 - 90| * 4 = 64.
            int zoomOut = Math.abs((int) (rotationAngle));
            if (zoomOut > angle45) zoomOut = (int) (zoomOut - angle90);
            zoomOut = Math.abs(zoomOut) * zoomDepthCube;
            camera.save();
            // Pushing out by halfWidth, rotating, then pulling back by halfWidth pivots the page
            // about an axis halfWidth behind it, like a cube face.
            camera.translate(intZero, -indicator, halfWidth + zoomOut);
            camera.rotateY(rotationAngle);
            camera.translate(intZero, intZero, -halfWidth);
            camera.getMatrix(matrix);
            camera.restore();


            // 得到在以中点为原点的坐标系中的坐标，再相对于左上角整体偏移中点向量
            matrix.preTranslate(-halfWidth, -halfHeight);
            matrix.postTranslate(halfWidth, halfHeight);
            ret = matrix;
        } else {
            ret = matrix;
        }
        return ret;
    }

    public Matrix rotateRoll() {
        Matrix ret = null;
        if (!shortCutFlag) {
            if (rightCanvas != widthLayout) {
                // The span (rightCanvas - leftCanvas) over the width is used as a cosine. It must
                // stay within ±widthLayout or Math.acos returns NaN. A span of 240 on width 480
                // gives 60 degrees.
                rotationAngle = -(float) (Math.acos((double) (rightCanvas - leftCanvas) / widthLayout) * 180 / Math.PI);
            } else {
                rotationAngle = (float) (Math.acos((double) (rightCanvas - leftCanvas) / widthLayout) * 180 / Math.PI);
            }

            camera.save();
            camera.translate(0, 0, 0);
            camera.rotateZ(rotationAngle);
            camera.getMatrix(matrix);
            camera.restore();

            if (rightCanvas != widthLayout) {
                // The pivot is the half sizes times 1.5, e.g. halfWidth 240 gives 360.
                matrix.preTranslate(-(int) (halfWidth * oneHalf), -(int) (halfHeight * oneHalf));
                matrix.postTranslate((int) ((widthLayout - rightCanvas) / oneHalf) + (int) (halfWidth * oneHalf),
                        indicator + (int) (halfHeight * oneHalf));
            } else {
                matrix.preTranslate(-halfWidth / 2, -(int) (halfHeight * oneHalf));
                matrix.postTranslate(halfWidth / 2 - (int) (leftCanvas / oneHalf), indicator + (int) (halfHeight * oneHalf));
            }
            ret = matrix;
        } else {
            ret = matrix;
        }
        return ret;
    }

    public Matrix rotateFlip() {
        Matrix ret = null;
        if (!shortCutFlag) {
            if (rightCanvas != widthLayout) {
                // Radians times 270/π is 1.5 times the degree value, so a half-width span gives 90
                // degrees. The sign is the reverse of rotateRoll.
                rotationAngle = (float) (Math.acos((double) (rightCanvas - leftCanvas) / widthLayout) * angle270 / Math.PI);
            } else {
                rotationAngle = -(float) (Math.acos((double) (rightCanvas - leftCanvas) / widthLayout) * angle270 / Math.PI);
            }
            // At 90 degrees with halfWidth 240 the page sits 240 deep; at 0 it is not pushed back.
            int innerZoomDepth = (int) Math.abs((Math.sin(rotationAngle * Math.PI / 180) * halfWidth));
            camera.save();
            camera.translate(intZero, intZero, innerZoomDepth + intZero);
            camera.rotateY(rotationAngle);
            camera.getMatrix(matrix);
            camera.restore();

            matrix.preTranslate(-halfWidth, -(halfHeight));
            matrix.postTranslate(halfWidth, halfHeight + indicator);
            ret = matrix;
        } else {
            ret = matrix;
        }
        return ret;
    }

    public Matrix rotateSpring() {
        Matrix ret = null;
        if (!shortCutFlag) {
            camera.save();
            camera.getMatrix(matrix);
            camera.restore();

            // 得到以左上角为系统坐标系中的向量，按已离左边界的距离来计算
            matrix.setScale(((float) (rightCanvas - leftCanvas)) / widthLayout, 1);
            if (rightCanvas != widthLayout) {
                matrix.postTranslate(widthLayout - rightCanvas, indicator);
            } else {
                matrix.preTranslate(0, indicator);
            }
            ret = matrix;
        } else {
            ret = matrix;
        }
        return ret;
    }

    public Matrix rotateSide() {
        Matrix ret = null;
        if (!shortCutFlag) {
            // The value is 0 when leftCanvas is 0 and grows linearly with it. Five times it
            // becomes a pure z push, with no rotation.
            rotationAngle = (float) Math.atan(282.7433388230814) * leftCanvas;
            float depth = rotationAngle * 5;
            camera.save();
            camera.translate(0, 0, 0 + depth);
            camera.getMatrix(matrix);
            camera.restore();

            if (rightCanvas != widthLayout) {
                matrix.postTranslate(widthLayout - rightCanvas, indicator);
            } else {
                matrix.preTranslate(0, indicator);
            }
            ret = matrix;
        } else {
            ret = matrix;
        }
        return ret;
    }

    public Matrix rotateBounce() {
        Matrix ret = null;
        if (!shortCutFlag) {

            rotationAngle = ((float) (halfWidth - centerXCanvas)) / widthLayout * angle180;
            if (rotationAngle < -cubeMaxAngle) rotationAngle = -cubeMaxAngle;
            if (rotationAngle > cubeMaxAngle) rotationAngle = cubeMaxAngle;
            // Unlike rotateCube, depth starts from the sine of the angle times halfWidth: angle 30
            // with halfWidth 240 gives 120, minus 90 is 30, times 4 is 120.
            int zoomOut = (int) Math.abs((Math.sin(rotationAngle * Math.PI / 180) * halfWidth));
            if (zoomOut > angle45) zoomOut = (int) (zoomOut - angle90);
            zoomOut = Math.abs(zoomOut) * zoomDepthCube;
            camera.save();
            camera.translate(intZero, -indicator, halfWidth + zoomOut);
            camera.rotateY(rotationAngle);
            camera.translate(intZero, intZero + zoomOut, -halfWidth);
            camera.getMatrix(matrix);
            camera.restore();

            // 得到在以中点为原点的坐标系中的坐标，再相对于左上角整体偏移中点向量
            matrix.preTranslate(-halfWidth, -halfHeight);
            matrix.postTranslate(halfWidth, halfHeight);
            ret = matrix;
        } else {
            ret = matrix;
        }
        return ret;
    }

    public void setParams(int leftCanvas, int rightCanvas, int centerXCanvas, boolean shortcut) {
        // Values are mirrored across the width: with width 480, left -200 and right 280 are stored
        // as left 200 and right 680.
        this.leftCanvas = widthLayout - rightCanvas;
        this.rightCanvas = widthLayout - leftCanvas;
        this.centerXCanvas = widthLayout - centerXCanvas;
        this.shortCutFlag = shortcut;
    }

    public float getRotationAngle() {
        return this.rotationAngle;
    }
}
