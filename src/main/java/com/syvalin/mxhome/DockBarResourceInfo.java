/*
 * Plain holder pairing an integer id with a Bitmap, set by constructor or setters.
 */
package com.syvalin.mxhome;

import android.graphics.Bitmap;

public class DockBarResourceInfo{
    
	public Bitmap mBitmap;
	public int mId;
	public void set_Id(int id){
		mId = id;
	}
	public void set_Resource(Bitmap bit){
		mBitmap = bit;
	}
	public DockBarResourceInfo(int Id, Bitmap bit){
		mId = Id;
		mBitmap=bit;
	}
	public DockBarResourceInfo(){
		
	}
}
