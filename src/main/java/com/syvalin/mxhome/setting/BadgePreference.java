/*
 * Preference whose layout may hold badge-capable title and container views. It remembers the badge
 * flag and pushes it into whichever of those views it found at the last bind. A flag set before
 * binding is applied in onBindView, and one set afterwards reaches the bound views at once.
 */
package com.syvalin.mxhome.setting;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvalin.mxhome.R;

public class BadgePreference extends Preference {
    private boolean mNewBadge;
    private BadgeTextView mBadgeTextView;
    private BadgeRelativeLayout mBadgeRelativeLayout;

    public BadgePreference(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_holo);
    }

    public BadgePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_holo);
    }

    protected void onBindView(View view) {
        super.onBindView(view);

        TextView title = (TextView) view.findViewById(android.R.id.title);
        // instanceof is false for null or a plain TextView, so such a title leaves mBadgeTextView
        // as it was and gets no badge.
        if (title instanceof BadgeTextView) {
            mBadgeTextView = (BadgeTextView) title;
            mBadgeTextView.setNewBadge(mNewBadge);
        }

        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.preference_holo_badge_relativelayout);
        if (relativeLayout instanceof BadgeRelativeLayout) {
            mBadgeRelativeLayout = (BadgeRelativeLayout) relativeLayout;
            mBadgeRelativeLayout.setNewBadge(mNewBadge);
        }
    }

    public void setNewBadge(boolean badge) {
        mNewBadge = badge;
        // These null checks cover calls made before the first bind.
        if (mBadgeTextView != null) {
            mBadgeTextView.setNewBadge(badge);
        }
        if (mBadgeRelativeLayout != null) {
            mBadgeRelativeLayout.setNewBadge(badge);
        }
    }
}
