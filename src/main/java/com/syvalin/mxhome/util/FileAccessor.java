/*
 * Presents an asset opened for random access as a seekable byte source. seek and curpos only move
 * the logical offset mOffset. read then brings the stream, whose real position is mStreamOffset,
 * to that offset, either by reading forward or by rewinding to the mark set in open, and advances
 * both offsets by the bytes read. open must succeed before any other call.
 */
package com.syvalin.mxhome.util;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.syvalin.mxhome.log.sLog;

import java.io.IOException;
import java.io.InputStream;

public class FileAccessor{
	static final String LOG_TAG = "MXHome";
	InputStream mIs;
	private int mSize;
	private int mOffset;
	private int mStreamOffset;
	private final static int SEEK_SET = 0;
	private final static int SEEK_CUR = 1;
	private final static int SEEK_END = 2;

	public boolean open(Resources res, String path){
		boolean ret = true;
		try{
			mIs = res.getAssets().open(path,AssetManager.ACCESS_RANDOM);
			mSize = mIs.available();
			mIs.mark(0);
		}catch(IOException e) {
			sLog.e(LOG_TAG,"[open] IOException : " + e.getMessage());
			ret = false;
		}	
		return ret;
	}

	public void close(Resources res){
		try {
			mIs.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int seek(int offset, int origin){
		switch(origin){
		case SEEK_SET:
			mOffset = offset;
			break;
		case SEEK_CUR:
			mOffset += offset;
			break;
		case SEEK_END:
			// Counts back from the end: with mSize 100 and offset 10, the position becomes 90. Any
			// other origin leaves the offset as it was.
			mOffset = mSize - offset;
			break;
		}
		return mOffset;
	}

	public int curpos(){
		return mOffset;
	}

	public int read(byte[] data, int len){
		try {
			int readcnt = 0;
			if(mOffset == mStreamOffset){
				readcnt = mIs.read(data,0,len);
			}else if(mOffset > mStreamOffset){
				// Reads the gap into a throwaway buffer: at mOffset 40 and mStreamOffset 10, 30
				// bytes are consumed before the real read.
				byte[] skip = new byte[mOffset - mStreamOffset];
				readcnt = mIs.read(skip);					
				mStreamOffset += readcnt;
				readcnt = mIs.read(data,0,len);
			}else if(mOffset < mStreamOffset){
				// A backward seek rewinds to the start of the asset and reads forward mOffset
				// bytes.
				mIs.reset();
				mStreamOffset = 0;
				byte[] skip = new byte[mOffset];
				readcnt = mIs.read(skip);
				mStreamOffset += readcnt;
				readcnt = mIs.read(data,0,len);
			}				

			mStreamOffset += readcnt;
			mOffset += readcnt;
			return readcnt;
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException returns 0 without advancing mOffset.
			return 0;
		}
	}
}
