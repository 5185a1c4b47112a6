/*
 * Builds glow outlines for bitmaps. Each method extracts the source's alpha with an outer blur,
 * tints that mask with holoColor on a new ARGB_8888 bitmap and returns that bitmap. All calls draw
 * through one static canvas whose target bitmap each call replaces. Every result carries the
 * density read once from Utilities. The blurred mask is recycled before returning; the source is
 * left alone.
 */
package com.syvalin.mxhome.util;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.syvalin.mxhome.Utilities;

public class MxHoloGraphic {
	public static int DEFAULT_COLOR = 0xFFFFFFFF;
	private static int holoColor = 0xFF33b5e5;
	private static Canvas holoCanvas = new Canvas();
	private static int densityDpi = 0;
	static{
		densityDpi = Utilities.getDensityDpi();
		holoCanvas.setDensity(densityDpi);
	}

	public static Bitmap outLineBitmap(Bitmap src){
		BlurMaskFilter lBlurFilter = new BlurMaskFilter(6, BlurMaskFilter.Blur.OUTER);
		Paint lPaint = new Paint();
		lPaint.setMaskFilter(lBlurFilter);

		int[] offsetXY = new int[2];

		// extractAlpha makes a mask enlarged by the blur and writes into offsetXY where it sits
		// relative to the source's origin.
		Bitmap outLineImage = src.extractAlpha(lPaint, offsetXY);

		Bitmap outLineImageMix = Bitmap.createBitmap(outLineImage.getWidth(), outLineImage.getHeight(), Bitmap.Config.ARGB_8888);
		outLineImage.setDensity(densityDpi);
		outLineImageMix.setDensity(densityDpi);

		holoCanvas.setBitmap(outLineImageMix);
		Paint nPaint = new Paint();
		nPaint.setColor(holoColor);
		holoCanvas.drawBitmap(outLineImage, 0, 0, nPaint);
		outLineImage.recycle();
		return outLineImageMix;
	}
	public static Bitmap outLineBitmap(Bitmap src, int width, int height){
		BlurMaskFilter lBlurFilter = new BlurMaskFilter(1, BlurMaskFilter.Blur.OUTER);
		Paint lPaint = new Paint();
		lPaint.setMaskFilter(lBlurFilter);

		int[] offsetXY = new int[2];

		// Centres a crop of at most width by height horizontally and keeps it top-aligned: a
		// 120-wide source with width 96 starts at x 12, and a narrower source starts at 0.
		int offsetX = (src.getWidth() - width) / 2;
		offsetX = Math.max(offsetX, 0);
		Bitmap outLineImage = Bitmap.createBitmap(src, offsetX, 0, Math.min(width, src.getWidth()), Math.min(height, src.getHeight())).extractAlpha(lPaint, offsetXY);

		Bitmap outLineImageMix = Bitmap.createBitmap(outLineImage.getWidth(), outLineImage.getHeight(), Bitmap.Config.ARGB_8888);
		outLineImage.setDensity(densityDpi);
		outLineImageMix.setDensity(densityDpi);

		holoCanvas.setBitmap(outLineImageMix);
		Paint nPaint = new Paint();
		nPaint.setColor(holoColor);
		holoCanvas.drawBitmap(outLineImage, 0, 0, nPaint);
		outLineImage.recycle();
		return outLineImageMix;
	}
	
	public static Bitmap outLineBitmapMix(Bitmap src){
		BlurMaskFilter lBlurFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.OUTER);
		Paint lPaint = new Paint();
		lPaint.setMaskFilter(lBlurFilter);

		int[] offsetXY = new int[2];

		Bitmap outLineImage = src.extractAlpha(lPaint, offsetXY);

		Bitmap outLineImageMix = Bitmap.createBitmap(outLineImage.getWidth(), outLineImage.getHeight(), Bitmap.Config.ARGB_8888);
		outLineImage.setDensity(densityDpi);
		outLineImageMix.setDensity(densityDpi);
		
		holoCanvas.setBitmap(outLineImageMix);
		Paint nPaint = new Paint();
		nPaint.setColor(holoColor);
		holoCanvas.drawBitmap(outLineImage, 0, 0, nPaint);
		// Draws the source over its own glow; negating offsetXY puts it back where it sat relative
		// to the enlarged mask.
		holoCanvas.drawBitmap(src, -offsetXY[0], -offsetXY[1], null);
		outLineImage.recycle();
		return outLineImageMix;
	}

	/**
	 * Changes the tint used by every later outline call.
	 */
	public static void setDefaultColor(int color) {
		holoColor = color;
	}
}
