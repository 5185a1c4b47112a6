/*
 * Lets a list adapter ask its host to clear one row.
 */
package com.syvalin.mxhome.task;

public interface TaskInterface {

	public void clearBtn(int position);
}
