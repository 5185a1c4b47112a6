package com.syvalin.mxhome.sis;

import android.content.Context;
import android.graphics.Bitmap;

import com.syvalin.mxhome.FastBitmapDrawable;
import com.syvalin.mxhome.Utilities;
import com.syvalin.mxhome.log.sLog;
import com.syvalin.mxhome.util.MxSharedData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import kr.co.syvalin.SISJNI;

/**
 * Queues SIS byte buffers and decodes them one at a time on a single background thread; the JNI
 * decoder, queue and thread are static, so every instance shares them.
 */
public class SISDecoder implements SISInterface{

    public static final int ERROR_INVALID_INDEX = 100;
    private static SISJNI mSisJni;
    private static int resizeWidth;
    private static int resizeHeight;
    private static List<SISInfo> mList;
    private static SISThread mSisThread;
    private static final String LOG_TAG = "MXHome";

    public SISDecoder(Context context) {
        if (mSisJni == null) {
            mSisJni = new SISJNI();
        }
        if (mList == null) {
            mList = new ArrayList<SISInfo>();
        }
        if (mSisThread == null) {
            mSisThread = new SISThread();
        }

        // Static, so the most recently built decoder's icon size applies to every decode,
        // including ones already queued.
        resizeWidth = resizeHeight = MxSharedData.getIconSize();
    }

    /**
     * Adds to the queue and starts a fresh thread when the last one has finished; a finished
     * Thread cannot be started again, so a new one is made. The queue is shared by every
     * instance, so it is guarded by the class.
     */
    public void setSIS(byte[] dataBuffer, SISInterface listener){
        synchronized (SISDecoder.class) {
            mList.add(new SISInfo(dataBuffer, listener));
            if(!mSisThread.getAlive()){
                mSisThread = null;
                mSisThread = new SISThread();
                mSisThread.setAlive(true);
                mSisThread.start();
            }
        }
    }

    /**
     * Drops every queued entry for this listener, so a view that stops will not receive frames
     * later.
     */
    public void delList(SISInterface listener){
        synchronized (SISDecoder.class) {
            for(int i = 0 ; i < mList.size() ; i++){
                if(mList.get(i).getListener().equals(listener)){
                    mList.remove(mList.get(i));
                    // stay on this index, the next entry has moved into it
                    i--;
                }
            }
        }
    }

    /**
     * Removes the entry just decoded; false when delList already dropped it.
     */
    private boolean delList(SISInfo info){
        synchronized (SISDecoder.class) {
            return mList.remove(info);
        }
    }
    class SISThread extends Thread{

        private boolean isAlive = false;
        private SISInfo mInfo;
        private int[] mDelay = null;
        private int mMaxFrame;
        private int mWidth;
        private int mHeight;

        public SISThread(){
        }

        @Override
        public void run() {
            // The head entry stays in the queue while it is decoded and is removed when its
            // listener is called.
            while (true) {
                // The queue is checked and the thread marked finished under the queue's lock, so
                // an entry queued meanwhile either is taken here or starts a new thread.
                synchronized (SISDecoder.class) {
                    if (mList.isEmpty()) {
                        setAlive(false);
                        return;
                    }
                    mInfo = mList.get(0);
                }
                FastBitmapDrawable[] frames = null;
                boolean loaded;
                // The decoder is shared with firstFrameDecoding, so one decode runs at a time.
                synchronized (mSisJni) {
                    loaded = fileLoad(mInfo.getByte());
                    if (loaded) {
                        frames = decodingData();
                    }
                }
                // A header that fails to parse answers nobody; its entry just leaves the queue.
                if (loaded) {
                    loadComplete(frames, mDelay);
                } else {
                    delList(mInfo);
                }
            }
        }

        public synchronized boolean getAlive(){
            return isAlive;
        }
        private synchronized void setAlive(boolean isAlive){
            this.isAlive = isAlive;
        }


        private boolean fileLoad(byte[] dataBuffer){
            boolean ok = true;
            // The decoder reports success as 1; any other value is logged and treated as failure.
            int ret = mSisJni.jniDecodeInfo(dataBuffer);
            if (ret != 1) {
                sLog.e(LOG_TAG, "jni sis image info error:" + ret);
                ok = false;
            } else {
                // Frame count and size are kept in fields because decodingData reads them straight
                // after.
                mMaxFrame = mSisJni.getFrameMax();
                mWidth = mSisJni.getWidth();
                mHeight = mSisJni.getHeight();
            }
            return ok;
        }

        /**
         * Returns one drawable per frame, scaled to the icon size, and fills mDelay in parallel;
         * returns null if any frame fails.
         */
        private FastBitmapDrawable[] decodingData() {
            // Four bytes per ARGB pixel plus one extra byte; for 48x48 that is 9217 bytes, and
            // only the first 9216 are copied into the bitmap.
            byte[] srcDataBuffer = new byte[mWidth * mHeight * 4 + 1];
            FastBitmapDrawable[] bitmaps = new FastBitmapDrawable[mMaxFrame];
            mDelay = new int[mMaxFrame];
            for (int j = 0; j < mMaxFrame; j++) {
                // Starts as a failure code so a thrown exception counts as a failed frame.
                int ret = SISDecoder.ERROR_INVALID_INDEX;
                try {
                    ret = mSisJni.jniDecodeAnimation(mInfo.getByte(), srcDataBuffer, (short) j, mWidth, mHeight);
                } catch (Exception e) {
                }
                if (ret != 1) {
                    bitmaps = null;
                    break;
                }
                ByteBuffer byteBuffer = ByteBuffer.wrap(srcDataBuffer, 0, mWidth * mHeight * 4);

                Bitmap tempBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
                tempBitmap.setDensity(Utilities.getDensityDpi());
                tempBitmap.copyPixelsFromBuffer(byteBuffer);

                if (mWidth != resizeWidth || mHeight != resizeHeight) {
                    tempBitmap = Bitmap.createScaledBitmap(tempBitmap, resizeWidth, resizeHeight, true);
                }
                bitmaps[j]= new FastBitmapDrawable(tempBitmap);

                int nTime = mSisJni.getDelay();
                if (nTime != 0) {
                    // The decoder's delay is scaled by 100 to get milliseconds; a raw 3 gives 300
                    // ms, and 0 falls back to 100 ms.
                    mDelay[j] = mSisJni.getDelay() * 100;
                } else {
                    mDelay[j] = 100;
                }
            }
            return bitmaps;
        }
    }

    /**
     * Called on the decoding thread with the frames of the entry it took; an entry that delList
     * dropped meanwhile goes to nobody.
     */
    @Override
    public void loadComplete(FastBitmapDrawable[] bitmap, int[] delay) {
        try{
            SISInfo info = mSisThread.mInfo;
            if (delList(info)) {
                SISInterface listener = info.getListener();
                if (listener != null) {
                    listener.loadComplete(bitmap , delay);
                }
            }
        }catch (Exception e) {
        }
    }

    @Override
    public void startFrame() {
    }

    /**
     * Decodes only frame 0 on the calling thread, without the queue; returns null if the header or
     * the frame fails.
     */
    public static FastBitmapDrawable firstFrameDecoding(byte[] dataBuffer, Context context) {
        if (mSisJni == null) {
            mSisJni = new SISJNI();
        }
        FastBitmapDrawable retDraw = null;
        // The decoder is shared with the decoding thread, so one decode runs at a time.
        synchronized (mSisJni) {
            int ret = mSisJni.jniDecodeInfo(dataBuffer);

            if (ret != 1) {
                sLog.e("MXHome", "jni sis image info error:" + ret);
            } else {
                int width = mSisJni.getWidth();
                int height = mSisJni.getHeight();
                byte[] decodeBuffer = new byte[width * height *4 +1];
                ret = mSisJni.jniDecodeAnimation(dataBuffer,decodeBuffer,(short)0,width,height);
                if (ret != 1) {
                    sLog.e("MXHome", "Decoding error:" + ret);
                } else {
                    ByteBuffer byteBuffer = ByteBuffer.wrap(decodeBuffer, 0, width * height * 4);
                    Bitmap tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    tempBitmap.setDensity(Utilities.getDensityDpi());
                    tempBitmap.copyPixelsFromBuffer(byteBuffer);
                    // Also resets the shared static target size that queued animation decodes use.
                    resizeWidth = resizeHeight = MxSharedData.getIconSize();
                    if (width != resizeWidth || height != resizeHeight) {
                        tempBitmap = Bitmap.createScaledBitmap(tempBitmap, resizeWidth, resizeHeight, true);
                    }
                    retDraw = new FastBitmapDrawable(tempBitmap);
                }
            }
        }
        return retDraw;
    }
}
