/*
 * Declares only a nested listener with a string-taking OK callback and a cancel callback.
 */
package com.syvalin.mxhome.inputmanager;

public interface InputManagerInterface {
	
	public interface OnInputDialogListener {
		public void dialogOK(String str);
		public void dialogCancel();
	}
}
