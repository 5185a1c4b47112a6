package com.syvalin.mxhome.xmlparser;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

/**
 * this class exports two protected methods for its derived class to get 
 * the res:
 * 
 * InputStream getInputStream() => get the stream of the asset at the resource path.
 * void setResource(String respath, Resources res) => set the resource item.
 * 
 *
 */
public abstract class BaseResourceParser {
	/**
	 * Must be non-null before getInputStream is called, since that method calls getAssets on it.
	 */
	protected Resources mres = null; // the resources holding the assets
	protected String mrespath = null; // the path of xml resource
        
	protected BaseResourceParser(String filepath, Resources res){
	    setResource(filepath, res);
	}//constructor
        
	/**
	 * Opens the asset at mrespath on each call; returns null if it cannot be opened, and the
	 * caller closes the stream.
	 */
	protected InputStream getInputStream(){
            InputStream is = null;
        
            AssetManager assetManager = mres.getAssets();
            try {
                is = assetManager.open(mrespath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            return is;
        }
	
	
	/**
	 * Only stores the values; nothing is checked or opened until getInputStream is called.
	 */
	protected void setResource(String fileName, Resources res){
		mres = res;
		mrespath = fileName;
	}//setResource


    final static String LOG_TAG = "MXHome";
}//class
