package com.syvalin.mxhome.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Interface for a wheel adapter.
 */
public interface WheelViewAdapter
{
    /**
     * Register an observer that is called when changes happen to the data used
     * by this adapter.
     * 
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     * 
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * Get a View that displays the data at the specified position in the data
     * set. You can either create a View manually or inflate it from an XML
     * layout file. When the View is inflated, the parent View (GridView,
     * ListView...) will apply layout parameters using layoutParams or
     * android:layout_* attributes unless you use
     * {@link android.view.LayoutInflater#inflate(int, android.view.ViewGroup,
     * boolean)} to specify a root view and to prevent attachment to the root.
     * 
     * @param index The index of the item within the adapter's data set of the
     *            view item who's view we want.
     * @param convertView The old view to reuse, if possible. Note: You should
     *            check that this view is non-null and of an appropriate type
     *            before using. If it is not possible to convert this view to
     *            display the correct data, this method can create a new view.
     * @param parent The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * How many items are in the data set represented by this Adapter.
     * 
     * @return Count of items.
     */
    int getItemsCount();

    /**
     * Gets View which will be used when item don't exist, it will show as an empty
     * string.
     * @param convertView the old view to reuse if possible.
     * @param parent the parent that this view will eventually be attached to.
     * @return the wheel view item.
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Called with the position of the item the wheel has selected; what happens then is left to
     * the implementing adapter.
     */
    public void onSelectItem(int position);
}
