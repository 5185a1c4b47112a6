package com.syvalin.mxhome.allprograms;

import android.content.Context;

import com.syvalin.mxhome.pager.dialog.DialogPage;

/**
 * A page of the add-apps picker: the dialog pager's page, filled by the picker's adapter.
 */
public class AllProgramsPage extends DialogPage {
    /**
     * The adapter supplies the page's items; the page adds no behaviour of its own.
     */
    public AllProgramsPage(Context context, AllProgramsAdapter adapter) {
        super(context, adapter);
    }
}
