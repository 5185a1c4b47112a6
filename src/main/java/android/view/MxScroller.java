/*
 * Surface subclass whose no-argument constructor creates a canvas that can report a compatibility
 * screen size and apply a uniform scale. setCompatibleDisplayMetrics fills the state shared with
 * that inner canvas: the metrics it reports as width and height and, when a translator is given, a
 * scale matrix. The canvas prepends that scale in setMatrix and uses the last matrix read through
 * getMatrix to tell a restore from a new transform.
 */
package android.view;

import android.content.res.CompatibilityInfo;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Parcelable;
import android.util.DisplayMetrics;

public class MxScroller extends Surface implements Parcelable {
    private int mSurfaceControl = 0;

    private static final String LOG_TAG = "MXHome";

    private DisplayMetrics mCompatibleDisplayMetrics;
    private Matrix mCompatibleMatrix;
    private Canvas mCanvas;

    public MxScroller() {
        mCanvas = new CompatibleCanvas();
    }

    /**
     * Only forwards to Surface, so mCanvas stays null for instances built this way.
     */
    public MxScroller(SurfaceSession s, int pid, int display, int w, int h, int format, int flag)
            throws OutOfResourcesException {
        super(s, pid, display, w, h, format, flag);
    }

    /**
     * A null translator leaves any earlier scale matrix in place, while the metrics are replaced
     * on every call.
     */
    void setCompatibleDisplayMetrics(DisplayMetrics metrics, CompatibilityInfo.Translator translator) {
        mCompatibleDisplayMetrics = metrics;
        if (translator != null) {
            float appScale = translator.applicationScale;
            mCompatibleMatrix = new Matrix();
            mCompatibleMatrix.setScale(appScale, appScale);
        }
    }

    public static void setOrientation(int display, int orientation) {
        // Forwards to the three-argument Surface form with flags 0.
        setOrientation(display, orientation, 0);
    }

    @Override
    public String toString() {
        return "Surface(" + "native-token=" + mSurfaceControl + ")";
    }

    public int describeContents() {
        return 0;
    }

    protected void finalize() throws Throwable {
        release();
    }

    private class CompatibleCanvas extends Canvas {
        private Matrix mOrigMatrix = null;

        @Override
        public int getWidth() {
            return mCompatibleDisplayMetrics == null ? super.getWidth()
                    : mCompatibleDisplayMetrics.widthPixels;
        }

        @Override
        public int getHeight() {
            return mCompatibleDisplayMetrics == null ? super.getHeight()
                    : mCompatibleDisplayMetrics.heightPixels;
        }

        @Override
        public void setMatrix(Matrix matrix) {
            // The matrix passes through unchanged in three cases: no scale is set, getMatrix was
            // never called, or the matrix equals the last one read. The last case keeps a restored
            // matrix from being scaled twice. Otherwise the result is scale times matrix: with
            // appScale 1.5, a point is mapped by matrix and then both coordinates are multiplied
            // by 1.5.
            if (mCompatibleMatrix == null || mOrigMatrix == null || mOrigMatrix.equals(matrix)) {
                super.setMatrix(matrix);
            } else {
                Matrix m = new Matrix(mCompatibleMatrix);
                m.preConcat(matrix);
                super.setMatrix(m);
            }
        }

        @Override
        public void getMatrix(Matrix m) {
            super.getMatrix(m);
            if (mOrigMatrix == null) {
                mOrigMatrix = new Matrix();
            }
            mOrigMatrix.set(m);
        }
    }
}
