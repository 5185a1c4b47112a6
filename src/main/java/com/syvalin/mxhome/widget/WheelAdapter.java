package com.syvalin.mxhome.widget;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {

    /**
     * Returns how many items the wheel holds; valid indexes for getItem run from zero to one less
     * than this count.
     */
    public int getItemsCount();

    /**
     * Gets item value
     * @param index the item index
     * @return the item or null
     */
    public String getItem(int index);

    /**
     * Gets maximum item length. It is used to determine the wheel width.
     * If -1 is returned there will be used the default wheel width.
     * @return the maximum item length or -1
     */
    public int getMaximumLength();
}
