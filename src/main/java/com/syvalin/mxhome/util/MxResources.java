/*
 * Wraps a Resources object and passes most calls straight through; getDrawable prefers the
 * drawable for the density from Utilities.getDensityDpi.
 */
package com.syvalin.mxhome.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.syvalin.mxhome.Utilities;

import java.io.InputStream;

public class MxResources {
	public static int DRAWABLE_DENSITY = 13;
	
	public MxResources(Resources r) {
		mResources = r;
	}
	
	private Resources mResources = null;

	public Drawable getDrawable(int id) throws Resources.NotFoundException {
		Drawable d;
		// Density lookup is used only when Utilities.checkVersion accepts DRAWABLE_DENSITY; any
		// exception from it falls back to the plain getDrawable.
		if (Utilities.checkVersion(DRAWABLE_DENSITY)) {
			try {
				d = mResources.getDrawableForDensity(id, Utilities.getDensityDpi());
			} catch (Exception e) {
				d = mResources.getDrawable(id);
			}
		} else {
			d = mResources.getDrawable(id);
		}

		return d;
	}


	public Resources getResources() {
		return mResources;
	}
	
	public int getIdentifier(String name, String defType, String defPackage) {
		return mResources.getIdentifier(name, defType, defPackage);
	}

	public String[] getStringArray(int id) throws Resources.NotFoundException {
		return mResources.getStringArray(id);
	}

	public InputStream openRawResource(int id) throws Resources.NotFoundException {
		return mResources.openRawResource(id);
	}
}
