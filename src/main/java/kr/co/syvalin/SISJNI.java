/*
 * Declares native decoding routines backed by the SisDecoder library, which is loaded when the
 * class initializes, plus public fields that no Java code here assigns.
 */
package kr.co.syvalin;

public class SISJNI {
	public int width;
    public int height;
    public short frameMax;
    public int delay;
    public int getWidth()    { return width; }
    public int getHeight()   { return height; }
    /**
     * Widens the short frameMax field to int on return.
     */
    public int getFrameMax() { return frameMax; }
    public int getDelay()    { return delay; }
    public native void jniSISRename();
    public native int jniDecodeInfo(byte[] sisdata);
    public native int jniDecodeAnimation(byte[] bmp, byte[] sisdata, short nFrmIdx, int nBmpWidth, int nBmpHeight);

    static { 
        try {
			// Runs once, when the class is first initialized, before any native method can be
			// called.
			System.loadLibrary("SisDecoder"); 
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

}
