/*
 * Wraps System.gc(), which only asks the runtime to collect garbage.
 */
package com.syvalin.mxhome.util;

public class MxMemoryManager {

	public static void gc(){
		System.gc();
	}
}
