/*
 * Pairs a queued data buffer with the listener that receives its decoded frames; the decoder's
 * queue holds these.
 */
package com.syvalin.mxhome.sis;

public class SISInfo {
    private byte[] mByte;
    private SISInterface mListener;

    public SISInfo(byte[] dataBuffer, SISInterface listener) {
        mByte = dataBuffer;
        mListener = listener;
    }

    public byte[] getByte() {
        return mByte;
    }

    public SISInterface getListener() {
        return mListener;
    }
}
