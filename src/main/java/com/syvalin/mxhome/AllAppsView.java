package com.syvalin.mxhome;

import java.util.ArrayList;

/**
 * Interface for the "All apps" view displaying all the applications installed
 * on the phone.
 * 
 */
public interface AllAppsView {
    /**
     * Must be implemented by any implementation.
     * 
     * @return True if the view is not transparent, false otherwise.
     */
    public boolean isOpaque();

    /**
     * Must be implemented by any implementation.
     * 
     * @return True if the view is visible, false otherwise.
     */
    public boolean isVisible();

    /**
     * Call to give up all applications loading.
     */
    public void surrender();

    /**
     * Set the adapter used to display the applications in the view.
     * 
     * @param adapter The application adapter.
     */
    void setApps(ApplicationsAdapter adapter);

    /**
     * Adds new applications to the view.
     * 
     * @param applications A list of new applications.
     */
    void addApps(ArrayList<ApplicationInfo> applications);

    /**
     * Removes the specified applications from the view.
     * 
     * @param applications A list of applications to remove.
     */
    void removeApps(ArrayList<ApplicationInfo> applications);

    /**
     * Update the specified applications from the view.
     * 
     * @param applications A list of applications to update.
     */
    void updateApps(ArrayList<ApplicationInfo> applications);

    /**
     * Specifies that the user can drag and drop applications out of the view.
     * 
     * @param dragger The drag controller.
     */
    void setDragController(DragController dragger);

    /**
     * Set the launcher activity.
     * 
     * @param launcher The launcher app to open applications.
     */
    void setLauncher(Launcher launcher);

    /**
     * Implementations give the zoom level as a float; a Watcher is told the new value through
     * zoomed.
     */
    void dumpState();

    void zoom(float zoom, boolean animate);

    void unlock();

    void lock();

    /**
     * Callback receiving the zoom level after the view zooms.
     */
    public static interface Watcher {
        void zoomed(float zoom);
    }
}
