/*
 * Receives the picker's result: checked apps on confirm, or cancellation.
 */
package com.syvalin.mxhome.allprograms;

import com.syvalin.mxhome.ApplicationInfo;

import java.util.List;

public interface AllProgramsListener
{
	void positiveButton(List<ApplicationInfo> list);
	void negativeButton();
}
