package com.syvalin.mxhome.iconpack.previewer;

import android.content.Context;
import android.widget.ImageView;

/**
 * An icon cell of the icon picker.
 */
public class ItemView extends ImageView {
    public ItemView(Context context) {
        super(context);
    }
}
