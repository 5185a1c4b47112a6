/*
 * Overshoot interpolator whose tension is picked by effect type through setTension, derived from a
 * distance through setDistance, or zeroed by disableDistance. Each call replaces the tension that
 * getInterpolation reads until the next call.
 */
package com.syvalin.mxhome.screeneffect;

import android.view.animation.Interpolator;

public class ScreenEffectOvershootInterpolator  implements Interpolator {    
	private static final float DEFAULT_TENSION = 1.3f;
	private static final float ROLL_TENSION = 0.8f;
	private static final float CUBE_TENSION = 1.3f;
	private static final float PAGE_TENSION = 2.0f;
	private static final float FLIP_TENSION = 0.0f;
	
	public static final int TENSION_DEFAULT = 0;
	public static final int TENSION_CUBE = 1;    
	public static final int TENSION_PAGE = 2;
	public static final int TENSION_ROLL = 3;
	public static final int TENSION_FLIP = 4;
	
	private float m_Tension = DEFAULT_TENSION;
	
	public void setDistance(int distance) {
		// Larger distances give less overshoot: distance 2 gives 1.3 / 2 = 0.65, while 0 or a
		// negative distance keeps 1.3.
		m_Tension = distance > 0 ? DEFAULT_TENSION / distance : DEFAULT_TENSION;
	}    
	
	public void setTension(int tensionType) {
		switch(tensionType) {
	        case TENSION_DEFAULT:
	        	m_Tension = DEFAULT_TENSION;
	        	break;
	        case TENSION_CUBE:
	        	m_Tension = CUBE_TENSION;
	        	break;
	        case TENSION_PAGE:
	        	m_Tension = PAGE_TENSION;
	        	break;
	        case TENSION_ROLL:
	        	m_Tension = ROLL_TENSION;
	        	break;
	        case TENSION_FLIP:
	        	m_Tension = FLIP_TENSION;
	        	break;
	        default:
	        	m_Tension = DEFAULT_TENSION;
		}
	}
	
	public void disableDistance() {
		m_Tension = 0.0f;
	}    

	public float getInterpolation(float t) {
		// _o(t) = t * t * ((tension + 1) * t + tension)
		// o(t) = _o(t - 1) + 1
        t -= 1.0f;
        // The ends map to 0 and 1 for any tension. With tension 2 at t = 0.5, t becomes -0.5 and
        // the result is 0.25 * (3 * -0.5 + 2) + 1 = 1.125, past the end. Tension 0 gives a cubic
        // ease-out with no overshoot.
        return t * t * ((m_Tension + 1) * t + m_Tension) + 1.0f;
    }

}
