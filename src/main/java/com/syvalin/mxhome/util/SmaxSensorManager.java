/*
 * Finds device sensors, registers listeners for them at the UI delivery rate, and listens itself
 * to estimate shaking from the accelerometer. The constructor caches every sensor once, and
 * getSensor picks from that list for the type-based setListener overloads. onSensorChanged keeps
 * one reading per window of more than 100 ms and computes a speed from the change in the sum of
 * the three axes. It then sets or clears isSnap.
 */
package com.syvalin.mxhome.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class SmaxSensorManager implements SensorEventListener{
	
	private SensorManager mSensorManager;
	private List<Sensor> mSensorList;
	
	private static final int SHAKE_THRESHOLD = 700;
	private static final int DATA_X = SensorManager.DATA_X;
	private static final int DATA_Y = SensorManager.DATA_Y;
	private static final int DATA_Z = SensorManager.DATA_Z;
	private static String LOG_TAG = "MXHome";
	private float lastX, lastY, lastZ;
	private float x,y,z;
	private float speed ;
	private long lastTime ;
	private boolean isSnap ;
	
	public SmaxSensorManager(Context context){
		mSensorManager = (SensorManager) context.getSystemService(context.SENSOR_SERVICE);
		mSensorList = mSensorManager.getSensorList(Sensor.TYPE_ALL);
	}
	
	/**
	 * Returns the first cached sensor of the type, or null if the device has none.
	 */
	public Sensor getSensor(int type){
		Sensor buffer = null;
		for(int i = 0; i < mSensorList.size(); i++){
			buffer = mSensorList.get(i);
			if(buffer.getType() == type){
				return buffer;
			}
		}
		return null;
	}

	public boolean setListener(int type){
		Sensor buffer = getSensor(type);
		// A missing sensor type yields false without calling the SensorManager.
		if(buffer == null){
			return false;
		}else{
			return mSensorManager.registerListener(this, buffer, SensorManager.SENSOR_DELAY_UI);
		}
	}
	
	public boolean setListener(Sensor sensor){
		return mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
	}
	
	public boolean setListener(int type, SensorEventListener sl){
		Sensor buffer = getSensor(type);
		if(buffer == null){
			return false;
		}else{
			return mSensorManager.registerListener(sl, buffer, SensorManager.SENSOR_DELAY_UI);
		}
	}
	
	public boolean setListener(Sensor sensor, SensorEventListener sl){
		return mSensorManager.registerListener(sl, sensor, SensorManager.SENSOR_DELAY_UI);
	}
	
	public void removeListener(){
		// Unregisters this object from all of its sensors at once.
		mSensorManager.unregisterListener(this);
	}
	
	public void removeListener(SensorEventListener sl){
		mSensorManager.unregisterListener(sl);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
		
        long curTime = System.currentTimeMillis();  
        // only allow one update every 100ms.  
        long gapOfTime = (curTime - lastTime);  
        // Readings within 100 ms of the last kept one are dropped whole, including the stored last
        // values. Because lastTime starts at 0, the first reading always passes and is compared
        // against zeros.
        if (gapOfTime > 100) {  
          lastTime = curTime;  

          x = event.values[DATA_X];  
          y = event.values[DATA_Y];  
          z = event.values[DATA_Z];  

          // Example: if the axis sum changes by 8 over a 100 ms gap, 8 / 100 * 10000 gives 800,
          // which is above 700. A change of 2 gives 200.
          speed = Math.abs(x+y+z - lastX - lastY - lastZ) / gapOfTime * 10000;  

          if (speed > SHAKE_THRESHOLD) {  

        	// While readings stay over the threshold, isSnap flips on each kept reading.
        	if(!isSnap){  

        		isSnap = true;
          	}else{
          		isSnap = false;
          	}
        }else{ 
	        	isSnap = false;  
        } 
        lastX = event.values[DATA_X];  
        lastY = event.values[DATA_Y];  
        lastZ = event.values[DATA_Z];  
      } 
	}

}
