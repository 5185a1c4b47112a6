/*
 * Shows an animated SIS image as the top compound drawable of a text view. setSIS queues the bytes
 * on a shared decoder, whose thread calls loadComplete with the frames and their delays. Each
 * frame then gets a one-shot Timer task that posts to the Handler, so changeImage swaps images on
 * the thread that built the view. isAlive marks a pending task, so at most one is scheduled at a
 * time.
 */
package com.syvalin.mxhome.sis;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvalin.mxhome.FastBitmapDrawable;

import java.util.Timer;
import java.util.TimerTask;

public class SISView extends TextView implements SISInterface{
    private Timer mTimer;
    private FastBitmapDrawable[] mBitmap;
    /**
     * Extra passes after the first: with 1, the frames play twice before the default image
     * returns.
     */
    private int mLoop = 1;
    private int loopCount = 0;
    private int mIndex = 0;
    private int[] mDelay;
    private Drawable mDefaultImage;
    private SISDecoder adapter;
    private boolean isSIS = false;
    private boolean isAlive = false;

    public SISView(Context context) {
        super(context);
    }

    public SISView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SISView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImage(Drawable mDefault){
        mDefaultImage = mDefault;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 0:
                changeImage();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Schedules one task after the delay of the frame at mIndex; nothing happens while a task is
     * pending or before delays are loaded.
     */
    public synchronized void synStartTimer(){
        if(!isAlive && mDelay != null){
            isAlive = true;
            if(mTimer == null){
                mTimer = new Timer();
            }
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendMessage(mHandler.obtainMessage());
                }
            };
            mTimer.schedule(tt, mDelay[mIndex]);
        }
    }

    public synchronized void synKillTimer(){
        isAlive = false;
        if(adapter != null){
            // Drops decodes still queued for this view, so their frames are not delivered.
            adapter.delList(this);
        }
        if(mTimer != null){
            loopCount = 0;
            mIndex = 0;
            setCompoundDrawablesWithIntrinsicBounds(null, mDefaultImage, null, null);
            if(mBitmap != null){
                for(int i = 0; i < mBitmap.length; i++){
                    // Recycled bitmaps can't be drawn again, so the array is dropped right after.
                    mBitmap[i].getBitmap().recycle();
                }
                mBitmap = null;
            }
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Shows frame mIndex, then schedules the next with that frame's delay before advancing: 3
     * frames with mLoop 1 play 0,1,2,0,1,2, then the default image returns. At the wrap mIndex is
     * already 0, so the last frame stays up for frame 0's delay.
     */
    private synchronized void changeImage(){
        // Cleared first because the task that set it has fired; otherwise synStartTimer would not
        // reschedule.
        isAlive = false;
        if(mBitmap != null){
            setCompoundDrawablesWithIntrinsicBounds(null, mBitmap[mIndex], null, null);
            if(mIndex < mBitmap.length -1){
                synStartTimer();
                mIndex += 1;
            }else{
                if(loopCount < mLoop){
                    loopCount += 1;
                    mIndex = 0;
                    synStartTimer();
                }else{
                    loopCount = 0;
                    mIndex = 0;
                    setCompoundDrawablesWithIntrinsicBounds(null, mDefaultImage, null, null);
                }
            }
        }
    }

    private void setBitmap(FastBitmapDrawable[] bitmaps){
        mBitmap = bitmaps;
    }

    private void setDelay(int[] delay){
        mDelay = delay;
    }

    /**
     * A null buffer drops the decoder and frames; with no delays synStartTimer then schedules
     * nothing.
     */
    public void setSIS(byte[] dataBuffer){
        if (dataBuffer == null) {
        	adapter = null;
        	setBitmap(null);
        	setDelay(null);
        }else{
        	if(adapter == null){
        		adapter = new SISDecoder(mContext);
        	}
        	adapter.setSIS(dataBuffer, this);
        }
    }

    /**
     * Does the same as setSIS.
     */
    public void setFolderSIS(byte[] dataBuffer){
        if (dataBuffer == null) {
        	adapter = null;
        	setBitmap(null);
        	setDelay(null);
        }else{
        	if(adapter == null){
        		adapter = new SISDecoder(mContext);
        	}
        	adapter.setSIS(dataBuffer, this);
        }
    }

    public boolean isSIS(){
        return isSIS;
    }

    @Override
    public void startFrame() {
        if(isSIS()){
            synStartTimer();
        }
    }

    @Override
    public synchronized void loadComplete(FastBitmapDrawable[] bitmap, int[] delay) {
        // Called on the decoder thread; marks the view as animated and starts playback from the
        // new image's first frame.
        isSIS = true;
        mIndex = 0;
        loopCount = 0;
        setBitmap(bitmap);
        setDelay(delay);
        startFrame();
    }
}
