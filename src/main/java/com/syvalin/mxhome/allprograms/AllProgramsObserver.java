/*
 * Callback that a subject calls when its app data changes.
 */
package com.syvalin.mxhome.allprograms;

public interface AllProgramsObserver
{
	public void update();
}
