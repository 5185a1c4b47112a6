/*
 * Sets itself up as a menu bar whose shape depends on the default display. If the display is
 * taller than it is wide, the bar is a horizontal, centred row that fills its parent's width.
 * Otherwise it is a vertical column that fills its parent's height and centres its children
 * vertically. All of this happens once, in the constructor.
 */
package com.syvalin.mxhome.desktop;

import android.content.Context;
import android.graphics.Matrix;
import android.view.Display;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.syvalin.mxhome.Launcher;

import java.lang.ref.WeakReference;

public class StaticMenuBar extends LinearLayout{
	
	private static String LOG_TAG = "MXHome";
	private WeakReference<Context> mContext;
    Matrix mMatrix;
    private Launcher mLauncher;

	
	public StaticMenuBar(Context context) {
		super(context);
		
		initStaticMenuBar(context);
	}

	void initStaticMenuBar(Context context) {
		// The context is kept only through a weak reference and is read straight back for the rest
		// of the setup.
		mContext = new WeakReference<Context>(context);
		Context con = mContext.get();

        // mLauncher is assigned only when the context really is a Launcher.
        if (con instanceof Launcher) {
            mLauncher = (Launcher) con;
        }	
		boolean isPortrait = false;
		
        Display display = ((Launcher) con).getWindowManager().getDefaultDisplay();
        // For example, a 480x800 display gives portrait and 800x480 gives landscape; a square
        // display counts as landscape, because the test is strict.
        if (display.getWidth() < display.getHeight()) {
        	isPortrait = true;
        } else {
        	isPortrait = false;
        }
		
		if(isPortrait){
			//set the StaticMenuBar layout
			LinearLayout.LayoutParams menubarlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Wrapping the LinearLayout params keeps their width and height while the margins are
			// set to zero.
			MarginLayoutParams mlp = new MarginLayoutParams(menubarlp);
	        mlp.setMargins(0, 0, 0, 0);
	        this.setOrientation(LinearLayout.HORIZONTAL);
	        this.setGravity(Gravity.CENTER);
	        this.setLayoutParams(mlp);
		} else {
			//set the StaticMenuBar layout
			LinearLayout.LayoutParams menubarlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
			MarginLayoutParams mlp = new MarginLayoutParams(menubarlp);
	        mlp.setMargins(0, 0, 0, 0);
	        this.setOrientation(LinearLayout.VERTICAL);
	        this.setGravity(Gravity.CENTER_VERTICAL);
	        this.setLayoutParams(mlp);
		}
	}
}
