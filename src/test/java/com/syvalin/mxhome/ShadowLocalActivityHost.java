/*
 * Stands in for LocalActivityManager in tests. startActivity builds and resumes an activity once
 * per id, caches it, and returns its window; later calls with the same id reuse it.
 * getCurrentActivity and getActivity read that cache. The dispatch lifecycle calls do nothing, so
 * embedded tab activities stay resumed whatever the host activity does.
 */
package com.syvalin.mxhome;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;

/**
 * The host's embedded activities: Robolectric's ActivityThread can't launch an activity inside
 * another, so this host creates each tab's activity itself and hands its window to the tab.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityHost {
    /**
     * One activity per id. The intent of a later call with the same id is ignored.
     */
    private final HashMap<String, Activity> mActivities = new HashMap<String, Activity>();
    /**
     * Null until the first startActivity call, and getCurrentActivity returns null until then.
     */
    private String mCurrentId;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        Activity activity = mActivities.get(id);
        if (activity == null) {
            activity = Robolectric.buildActivity(
                    intent.getComponent() == null ? null : loadClass(intent), intent)
                    .create().start().postCreate(null).resume().get();
            mActivities.put(id, activity);
        }
        // Starting an id that is already cached still makes it current, which is how switching
        // tabs works.
        mCurrentId = id;
        return activity.getWindow();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A component class that cannot be loaded fails the test.
            throw new AssertionError(e);
        }
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return mActivities.get(mCurrentId);
    }

    @Implementation
    protected Activity getActivity(String id) {
        return mActivities.get(id);
    }

    /**
     * No-ops: the host does not pass resume, pause, stop or destroy on to its cached activities.
     */
    @Implementation
    protected void dispatchResume() {
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
    }

    @Implementation
    protected void dispatchStop() {
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
    }
}
