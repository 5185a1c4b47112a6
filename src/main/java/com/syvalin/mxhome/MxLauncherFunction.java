/*
 * Turns calls into messages on an Android Handler or copies objects into a shared array. callback
 * posts SEND_STRING with the count in arg1 and the array in obj; sendSetflashvar posts
 * SETFLASHVAR_STRING with arg1 fixed at 3. callback_object copies objects into
 * SmaxInterface.reflectObj. Every method returns 1.
 */
package com.syvalin.mxhome;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**@hide*/
public class MxLauncherFunction{
	public final int SEND_STRING = 1;
	public final int SETFLASHVAR_STRING = 2;
	
	public MxLauncherFunction(Context context){
	}
	
	public MxLauncherFunction(){
		
	}
	
	public int sendSetflashvar(Object handlerobj, String[] str){
		// handlerobj must be a Handler, or the cast throws ClassCastException.
		Handler handler = (Handler)handlerobj;
		Message msg = handler.obtainMessage(SETFLASHVAR_STRING);
		msg.arg1 = 3;
		msg.obj = str;
		handler.sendMessage(msg);
		return 1;
	}
	
	public int callback(Object handlerobj, Object m_aid, int inputStringNum, String[] inputStringArray){
		Handler handler = (Handler)handlerobj;
		Message msg = handler.obtainMessage(SEND_STRING);
		msg.arg1 = inputStringNum;
		msg.obj = inputStringArray;
		handler.sendMessage(msg);
		return 1;
	}
	
	public int callback_object(Object object,
			Object m_aid,
			int inputObjectNum,
			Object[] inputObjectArray
			){
		// inputObjectNum must not exceed either array's length, or ArrayIndexOutOfBoundsException
		// is thrown.
		for(int i=0; i<inputObjectNum;i++){
			SmaxInterface.reflectObj[i] = inputObjectArray[i];
		}
		return 1;
	}
}
