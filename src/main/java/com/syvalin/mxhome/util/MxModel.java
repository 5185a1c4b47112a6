/*
 * Matches the device model, upper-cased once at load, against a slash-separated list; checkModel
 * always returns false.
 */
package com.syvalin.mxhome.util;

import android.os.Build;

public class MxModel {
	public static String MODEL_NAME = Build.MODEL.toString().toUpperCase();
	
	public static final String SPLIT = "/";
	
	public static boolean checkModel() { 		
		
		return false;
	}
	
	/**
	 * The comparison is exact and case-sensitive, so entries must be upper case: "AB/CD" matches a
	 * model whose upper-cased name is CD.
	 */
	public static boolean checkModelName(String modelNames) {
		String[] temp = modelNames.split(SPLIT);
		
		boolean bRet = false;
		
		for (int i = 0; i < temp.length; i++) {
			if (MODEL_NAME.equals(temp[i])) {
				bRet = true;
				break;
			}
		}
		
		return bRet;
	}
}
