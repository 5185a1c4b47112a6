/*
 * Tab-host activity that restyles its tab strip. It sets a vertical divider drawable before the
 * base creation runs. After creation it gives every tab indicator the same background, a fixed
 * density-independent height and zero margins, and only then lets the base class finish
 * post-creation.
 */
package android.app;

import android.os.Bundle;
import android.view.ViewGroup;

import com.syvalin.mxhome.R;
import com.syvalin.mxhome.Utilities;

public class MxTabActivity extends TabActivity {
    private static final int TAB_HEIGHT = 68;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        getTabHost().getTabWidget().setDividerDrawable(R.drawable.divider_vertical_holo_light);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle icicle) {
        for (int i = 0; i < getTabHost().getTabWidget().getChildCount(); i++) {
            getTabHost().getTabWidget().getChildAt(i).setBackgroundResource(R.layout.mx_tab_indicator);
            // The cast assumes the tab widget gives its children margin-aware layout params; any
            // other params type throws ClassCastException here.
            ViewGroup.MarginLayoutParams lp =
                    (ViewGroup.MarginLayoutParams) getTabHost().getTabWidget().getChildAt(i).getLayoutParams();
            lp.height = Utilities.diptopx(TAB_HEIGHT, this);
            lp.setMargins(0 /* left */, 0 /* top */, 0 /* right */, 0 /* bottom */);
            getTabHost().getTabWidget().getChildAt(i).setLayoutParams(lp);
        }
        super.onPostCreate(icicle);
    }
}
