/*
 * Builds square launcher-icon bitmaps whose side is the shared icon size from MxSharedData,
 * drawing an optional back drawable first, then the icon scaled and offset, then an optional front
 * drawable over it. The two createIconThumbnail overloads and createBitmapThumbnail do this for a
 * Drawable or a Bitmap, and createMultipleThumbnail tiles up to four icons into one 2x2 preview.
 * Every method reuses one static Canvas, Paint and pair of Rects. Each call therefore rebinds the
 * canvas to a fresh bitmap before drawing, and the drawing paths put a drawable's bounds back
 * after changing them, except for the icon in the cell-layout overload.
 */
package com.syvalin.mxhome.iconpack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;

import com.syvalin.mxhome.CellLayout;
import com.syvalin.mxhome.FastBitmapDrawable;
import com.syvalin.mxhome.Utilities;
import com.syvalin.mxhome.util.MxSharedData;

import java.util.ArrayList;

public class IconpackUtility {
	static private String LOG_TAG = "MXHome";
	/**
	 * A value of -1 means unset. Each thumbnail method overwrites both fields with the current
	 * icon size before reading them, so they only carry the last size used.
	 */
	static private int sIconWidth = -1;
	static private int sIconHeight = -1;

	/**
	 * Scratch objects shared by all methods. sOldBounds both saves a drawable's bounds for
	 * restoring and serves as the whole-bitmap source rectangle for drawBitmap.
	 */
	private static final Paint sPaint = new Paint();
	private static final Rect sBounds = new  Rect();
	private static final Rect sOldBounds = new  Rect();
	private static Canvas sCanvas = new Canvas();

	static {
		// The filter clears DITHER_FLAG and sets FILTER_BITMAP_FLAG on every paint used on this
		// canvas, so scaled bitmaps are smoothed without dithering.
		sCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG,
				Paint.FILTER_BITMAP_FLAG));
		sCanvas.setDensity(Utilities.getDensityDpi());
	}
	
	/**
	 * Only resets the cached size. Each thumbnail method reassigns it from getIconSize anyway.
	 */
	public static void initIconSize() {
		sIconWidth = -1;
		sIconHeight = -1;
	}

	/**
	 * The context is ignored; the size comes from shared settings, so every thumbnail uses the
	 * same side length.
	 */
	static int getIconSize(Context context) {
		return MxSharedData.getIconSize();
	}
	
	static int getIconBackSize(Context context) {
		return getIconSize(context);
	}

	/**
	 * Returns either a new FastBitmapDrawable whose bitmap is always the full icon size, or the
	 * original icon when no branch applies: scale 1, no offset, the icon exactly filling the
	 * target on at least one axis and no back drawable. For example, with size 96 and scale 0.8
	 * the target is (int)76.8 = 76. A 120x100 icon gives ratio 1.2 and height 76/1.2 = 63. With
	 * zero offsets it is drawn at l=(96-76)/2=10 and t=(96-63)/2=16.
	 */
	public static Drawable createIconThumbnail(Drawable icon, Context context, float scale, float x_pos, float y_pos,
			Drawable iconfront, Drawable iconback) {
		
		int icon_size = getIconSize(context);
		sIconWidth = sIconHeight = icon_size;

		int width = sIconWidth;
		int height = sIconHeight;
		
		int canvasWidth = (int)(width * scale);
		int canvasHeight = (int)(height * scale);
		
		// Forcing the intrinsic size to the target makes w and h equal the canvas size below. A
		// PaintDrawable at scale 1 with no offset is then redrawn only when a back drawable is
		// given.
		if (icon instanceof PaintDrawable) {
			PaintDrawable painter = (PaintDrawable) icon;
			painter.setIntrinsicWidth(canvasWidth);
			painter.setIntrinsicHeight(canvasHeight);
		} else if (icon instanceof BitmapDrawable) {
			// Ensure the bitmap has a density.
			BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
			Bitmap bitmap = bitmapDrawable.getBitmap();

			int screenDensity = Utilities.getDensityDpi();
			// Stamping the bitmap with the screen density fixes how BitmapDrawable computes the
			// intrinsic size read just below.
			bitmap.setDensity(screenDensity);
			if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
				bitmapDrawable.setTargetDensity(context
						.getResources().getDisplayMetrics());
			}
		}
		int w = icon.getIntrinsicWidth();
		int h = icon.getIntrinsicHeight();
		// A zero or negative target, from a non-positive scale or icon size, returns the icon
		// unchanged.
		if (canvasWidth > 0 && canvasHeight > 0) {
			// Taken whenever the icon must shrink, be rescaled or be moved. The longer side keeps
			// the target length and the shorter one is cut to keep the icon's aspect ratio. Square
			// icons keep both.
			if (canvasWidth < w || canvasHeight < h || scale != 1.0 || x_pos != 0 || y_pos != 0) {
				// Draw Icon
				float ratio = (float) w / h;
				if (w > h) {
					canvasHeight = (int) (canvasWidth / ratio);
				} else if (h > w) {
					canvasWidth = (int) (canvasHeight * ratio);
				}

				Canvas canvas = sCanvas;
				// Create the new bitmap
				Config config = Config.ARGB_8888;
				// The output stays at the full icon size even when scale is below 1, so the scaled
				// icon sits inside a full-size tile with the back and front layers.
				Bitmap thumb = Bitmap.createBitmap(sIconWidth, sIconHeight, config);
				thumb.setDensity(Utilities.getDensityDpi());

				// Draw the scaled bitmap into the create bitmap
				canvas.setBitmap(thumb);
				if(iconback != null) {
					// Clip bounds cover the whole new bitmap, so the back layer fills the tile.
					// The old bounds are put back so the caller's drawable is left as it was.
					sOldBounds.set(iconback.getBounds());
					//getBounds() 대신 getClipBounds()를 이용한다.
					iconback.setBounds(canvas.getClipBounds());
					iconback.draw(canvas);
					iconback.setBounds(sOldBounds);
				}
				// scale 에 따라서 icon 크기를 조정한다.
				int l = (sIconWidth - canvasWidth) / 2 + (int)(sIconWidth * x_pos);
				int t = (sIconHeight - canvasHeight) / 2 + (int)(sIconHeight * y_pos);
				sOldBounds.set(icon.getBounds());
				icon.setBounds(l, t, l + canvasWidth, t + canvasHeight);
				icon.draw(canvas);
				icon.setBounds(sOldBounds);
				
				if(iconfront != null) {
					sOldBounds.set(iconfront.getBounds());
					//getBounds() 대신 getClipBounds()를 이용한다.
					iconfront.setBounds(canvas.getClipBounds());
					iconfront.draw(canvas);
					iconfront.setBounds(sOldBounds);
				}
				
				icon = new FastBitmapDrawable(thumb);
			} else if (w < canvasWidth && h < canvasHeight) {
				// Icon is smaller than the target size: draw it stretched to the target size
				Canvas canvas = sCanvas;
				// Create the new bitmap
				Config config = Config.ARGB_8888;
				Bitmap thumb = Bitmap.createBitmap(sIconWidth, sIconHeight, config);
				thumb.setDensity(Utilities.getDensityDpi());

				canvas.setBitmap(thumb);
				if(iconback != null) {
					sOldBounds.set(iconback.getBounds());
					//getBounds() 대신 getClipBounds()를 이용한다.
					iconback.setBounds(canvas.getClipBounds());
					iconback.draw(canvas);
					iconback.setBounds(sOldBounds);
				}
				sOldBounds.set(icon.getBounds());
				int l = (sIconWidth - canvasWidth) / 2;
				int t = (sIconHeight - canvasHeight) / 2;
				icon.setBounds(l, t, l + canvasWidth, t + canvasHeight);
				icon.draw(canvas);
				icon.setBounds(sOldBounds);

				if(iconfront != null) {
					sOldBounds.set(iconfront.getBounds());
					//getBounds() 대신 getClipBounds()를 이용한다.
					iconfront.setBounds(canvas.getClipBounds());
					iconfront.draw(canvas);
					iconfront.setBounds(sOldBounds);
				}
				icon = new FastBitmapDrawable(thumb);
			} else if(iconback != null) {
				// Draw Icon
				Canvas canvas = sCanvas;
				// Create the new bitmap
				Config config = Config.ARGB_8888;
				Bitmap thumb = Bitmap.createBitmap(sIconWidth, sIconHeight, config);
				thumb.setDensity(Utilities.getDensityDpi());

				// Draw the scaled bitmap into the create bitmap
				canvas.setBitmap(thumb);
				
				sOldBounds.set(iconback.getBounds());
				//getBounds() 대신 getClipBounds()를 이용한다.
				iconback.setBounds(canvas.getClipBounds());
				iconback.draw(canvas);
				iconback.setBounds(sOldBounds);

				// Center the icon at its intrinsic size
				int l = (sIconWidth - w) / 2;
				int t = (sIconHeight - h) / 2;
				sOldBounds.set(icon.getBounds());
				icon.setBounds(l, t, l + w, t + h);
				icon.draw(canvas);
				icon.setBounds(sOldBounds);
				
				if(iconfront != null) {
					sOldBounds.set(iconfront.getBounds());
					//getBounds() 대신 getClipBounds()를 이용한다.
					iconfront.setBounds(canvas.getClipBounds());
					iconfront.draw(canvas);
					iconfront.setBounds(sOldBounds);
				}
				icon = new FastBitmapDrawable(thumb);
			}
		}
		return icon;
	}
	
	
	// Variant that sizes the thumbnail from the cell span of the given CellLayout.
	public static Drawable createIconThumbnail(Drawable icon, Context context, float scaleX,float scaleY,float x_pos, float y_pos,
			Drawable iconfront, Drawable iconback,CellLayout cellLayout) {
		
		int icon_size = getIconSize(context);
		sIconWidth = sIconHeight = icon_size;
		int canvasWidth = (int)(sIconWidth * scaleX);
		int canvasHeight = (int)(sIconHeight * scaleY);
		if(cellLayout!=null) {
			int[] sacl ;
			if(scaleX>cellLayout.getCountX() || scaleY>cellLayout.getCountY()) {
				sacl = cellLayout.get_ChildViewSize(cellLayout.getCountX(),cellLayout.getCountY());
			}else {
				sacl = cellLayout.get_ChildViewSize((int)scaleX,(int)scaleY);
			}
			if(scaleX==1) {
				canvasWidth = (int)(sIconWidth * scaleX);
			}else {
			canvasWidth = sacl[0] -(cellLayout.getCellWidth()/2 );
			}
			if(scaleY==1) {
				canvasHeight = (int)(sIconHeight * scaleY);
			}else
			canvasHeight = sacl[1] -(cellLayout.getCellHeight()-12-sIconHeight);
		}
		
		int width = sIconWidth;
		int height = sIconHeight;
		// These capped sizes are used only for the aspect ratio below. An icon wider than tall
		// keeps canvasWidth and gets a shorter canvasHeight.
		if(icon.getIntrinsicWidth()>=sIconWidth) {
			width = sIconWidth;
		}else {
			width = icon.getIntrinsicWidth();
		}
		if(icon.getIntrinsicHeight()>=sIconHeight) {
			height= sIconHeight;
		}else {
			height= icon.getIntrinsicHeight();
		}
		// A drawable with no intrinsic size, such as a colour, is drawn at the canvas size.
		int iconWidth = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : canvasWidth;
		int iconHeight = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : canvasHeight;
		
		Bitmap thumb = null;
		// A non-positive target returns the icon unchanged. Otherwise the result is always a new
		// drawable, because this overload has no pass-through branch.
		if (canvasWidth > 0 && canvasHeight > 0) {
				
				// Draw Icon
				float ratio = (float) width / height;
				if (width > height) {
					canvasHeight = (int) (canvasWidth / ratio);
				} else if (height > width) {
					canvasWidth = (int) (canvasHeight * ratio);
				}
				
				Canvas canvas = sCanvas;
				Config config =Config.ARGB_8888;
				// The working bitmap is the icon's own intrinsic size. The icon is drawn at full
				// size, and the bitmap is then resampled to the target size at the end.
				thumb = Bitmap.createBitmap(iconWidth, iconHeight, config);
				thumb.setDensity(Utilities.getDensityDpi());

				// Draw the scaled bitmap into the create bitmap
				canvas.setBitmap(thumb);
				if(iconback != null) {
					sOldBounds.set(iconback.getBounds());
					//getBounds() 대신 getClipBounds()를 이용한다.
					iconback.setBounds(canvas.getClipBounds());
					iconback.draw(canvas);
					iconback.setBounds(sOldBounds);
				}
				// The centring term is always 0, so the icon is offset only by x_pos and y_pos as
				// fractions of the target. For example, canvasWidth 100 and x_pos 0.1 gives l =
				// 10. The icon keeps these new bounds after the call.
				int l = (canvasWidth - canvasWidth) / 2 + (int)(canvasWidth * x_pos) ;
				int t = (canvasHeight - canvasHeight) / 2 + (int)(canvasHeight * y_pos);
				icon.setBounds(l, t, l + iconWidth, t + iconHeight);
			
				icon.draw(canvas);
				if(iconfront != null) {
					sOldBounds.set(iconfront.getBounds());
					//getBounds() 대신 getClipBounds()를 이용한다.
					iconfront.setBounds(canvas.getClipBounds());
					iconfront.draw(canvas);
					iconfront.setBounds(sOldBounds);
				}
				
				
				// createScaledBitmap with filtering produces the final size. The intermediate
				// bitmap is recycled because only the scaled copy is kept.
				icon = new FastBitmapDrawable(Bitmap.createScaledBitmap(thumb, canvasWidth, canvasHeight, true));
				thumb.recycle();
		}
		return icon;
	}
	
	
	/**
	 * Bitmap version of the first overload with the same three cases. It returns a new full-size
	 * bitmap, or the input bitmap itself when the source already equals the icon size, scale is 1,
	 * there is no offset and no back drawable.
	 */
	static Bitmap createBitmapThumbnail(Bitmap bitmap, Context context, float scale, float x_pos, float y_pos,
			Drawable iconfront, Drawable iconback) {
		int icon_size = getIconSize(context);
		sIconWidth = sIconHeight = icon_size;

		int width = (int)(sIconWidth * scale);
		int height = (int)(sIconHeight * scale);

		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		if (width > 0 && height > 0) {
			if (width < bitmapWidth || height < bitmapHeight || scale != 1.0 || x_pos != 0 || y_pos != 0) {
				final float ratio = (float) bitmapWidth / bitmapHeight;
				if (bitmapWidth > bitmapHeight) {
					height = (int) (width / ratio);
				} else if (bitmapHeight > bitmapWidth) {
					width = (int) (height * ratio);
				}

				final Canvas canvas = sCanvas;
				final Paint paint = sPaint;
				Config config = null;
				// The source config is reused only when the drawn area covers the whole tile.
				// Otherwise ARGB_8888 keeps transparent margins around a smaller image.
				if(width==sIconWidth && height==sIconHeight) {
					config = bitmap.getConfig();
				}else {
					config = Config.ARGB_8888;
				}
				// Create the new bitmap
				Bitmap thumb = Bitmap.createBitmap(sIconWidth, sIconHeight, config);
				thumb.setDensity(Utilities.getDensityDpi());
				
				// Draw the scaled bitmap into the created bitmap
				canvas.setBitmap(thumb);
				if(iconback != null) {
					sOldBounds.set(iconback.getBounds());
					//getBounds() 대신 getClipBounds()를 이용한다.
					iconback.setBounds(canvas.getClipBounds());
					iconback.draw(canvas);
					iconback.setBounds(sOldBounds);
				}

				paint.setDither(false);
				paint.setFilterBitmap(true);
				int l = (sIconWidth - width) / 2 + (int)(sIconWidth * x_pos);
				int t = (sIconHeight - height) / 2 + (int)(sIconHeight * y_pos);
				sBounds.set(l, t, l + width, t + height);
				sOldBounds.set(0, 0, bitmapWidth, bitmapHeight);
				canvas.drawBitmap(bitmap, sOldBounds, sBounds, paint);
				if(iconfront != null) {
					sOldBounds.set(iconfront.getBounds());
					//getBounds() 대신 getClipBounds()를 이용한다.
					iconfront.setBounds(canvas.getClipBounds());
					iconfront.draw(canvas);
					iconfront.setBounds(sOldBounds);
				}
				return thumb;
			} else if (bitmapWidth < width || bitmapHeight < height) {
				final Canvas canvas = sCanvas;
				final Paint paint = sPaint;
				Config config = Config.ARGB_8888;
				// Create the new bitmap
				final Bitmap thumb = Bitmap.createBitmap(sIconWidth, sIconHeight, config);
				thumb.setDensity(Utilities.getDensityDpi());
				
				canvas.setBitmap(thumb);
				if(iconback != null) {
					sOldBounds.set(iconback.getBounds());
					//getBounds() 대신 getClipBounds()를 이용한다.
					iconback.setBounds(canvas.getClipBounds());
					iconback.draw(canvas);
					iconback.setBounds(sOldBounds);
				}
				paint.setDither(false);
				paint.setFilterBitmap(true);
				int l = (sIconWidth - width) / 2;
				int t = (sIconHeight - height) / 2;
				sBounds.set(l, t, l + width, t + height);
				sOldBounds.set(0, 0, bitmapWidth, bitmapHeight);
				canvas.drawBitmap(bitmap, sOldBounds, sBounds, paint);
				if(iconfront != null) {
					sOldBounds.set(iconfront.getBounds());
					//getBounds() 대신 getClipBounds()를 이용한다.
					iconfront.setBounds(canvas.getClipBounds());
					iconfront.draw(canvas);
					iconfront.setBounds(sOldBounds);
				}

				return thumb;				
			} else if(iconback != null) {
				final Canvas canvas = sCanvas;
				final Paint paint = sPaint;
				Config config = null;
				if(width==sIconWidth && height==sIconHeight) {
					config = bitmap.getConfig();
				}else {
					config = Config.ARGB_8888;
				}
				// Create the new bitmap
				final Bitmap thumb = Bitmap.createBitmap(sIconWidth, sIconHeight, config);
				thumb.setDensity(Utilities.getDensityDpi());
				
				canvas.setBitmap(thumb);
				       sOldBounds.set(iconback.getBounds());
				      //getBounds() 대신 getClipBounds()를 이용한다.
				      iconback.setBounds(canvas.getClipBounds());
				      iconback.draw(canvas);
				      iconback.setBounds(sOldBounds);
				      
				
				paint.setDither(false);
				paint.setFilterBitmap(true);
				int l = (sIconWidth - width) / 2;
				int t = (sIconHeight - height) / 2;
				sBounds.set(l, t, l + width, t + height);
				sOldBounds.set(0, 0, bitmapWidth, bitmapHeight);
				canvas.drawBitmap(bitmap, sOldBounds, sBounds, paint);
				if(iconfront != null) {
					sOldBounds.set(iconfront.getBounds());
					//getBounds() 대신 getClipBounds()를 이용한다.
					iconfront.setBounds(canvas.getClipBounds());
					iconfront.draw(canvas);
					iconfront.setBounds(sOldBounds);
				}

				return thumb;				
			}
		}
		return bitmap;
	}

	/**
	 * Builds a 2x2 preview from the first four icons, in order left to right and then top to
	 * bottom. Null entries leave their cell empty but still use up a position. Fewer than four
	 * icons leave the remaining cells transparent.
	 */
	static Drawable createMultipleThumbnail(Context context, ArrayList<Drawable> icons) {
		int icon_size = getIconSize(context);
		sIconWidth = sIconHeight = icon_size;

		int width = sIconWidth;

		final int xCount = 2;
		final int yCount = 2;
		final int count = Math.min(4, icons.size());

		int padding = Utilities.diptopx(4, context);
		// For example, with size 96 and a 4 dp padding of 8 px, each cell is (96-16)/2 = 40. Icon
		// 3 sits at x=1, y=1, spanning 48 to 88 on both axes.
		int iconsize = (width - (padding * 2)) / xCount;

		final Canvas canvas = sCanvas;
		final Paint paint = sPaint;

		Config config = Config.ARGB_8888;
		final Bitmap thumb = Bitmap.createBitmap(sIconWidth, sIconHeight, config);
		thumb.setDensity(Utilities.getDensityDpi());
		canvas.setBitmap(thumb);

		// Draw up to four icons in a 2x2 grid
		for (int i = 0; i < count; i++) {
			Drawable icon = icons.get(i);

			int x = i % xCount;
			// Dividing by yCount gives the row only because xCount and yCount are both 2.
			int y = i / yCount;

			if (icon != null) {
				if (icon instanceof FastBitmapDrawable) {
					paint.setDither(false);
					paint.setFilterBitmap(true);
					
					Bitmap bitmap = ((FastBitmapDrawable)icon).getBitmap();
					// This changes the density of the caller's bitmap. drawBitmap with explicit
					// rectangles scales it to the cell regardless of that density.
					bitmap.setDensity(Utilities.getDensityDpi());
	
					int l = padding + x * (iconsize);
					int t = padding + y * (iconsize);
					sBounds.set(l, t, l + iconsize, t + iconsize);
					sOldBounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
					canvas.drawBitmap(bitmap, sOldBounds, sBounds, paint);
				} else {
					// Non-bitmap drawables are drawn through their bounds, which are restored
					// afterwards so the caller's drawable keeps its layout.
					sOldBounds.set(icon.getBounds());
					int l = padding + x * (iconsize);
					int t = padding + y * (iconsize);
					icon.setBounds(l, t, l + iconsize, t + iconsize);
					icon.draw(canvas);
					icon.setBounds(sOldBounds);
				}
			}
		}

		Drawable result = null;
		if (thumb != null) {
			result = new FastBitmapDrawable(thumb);
		}

		return result;
	}
}
