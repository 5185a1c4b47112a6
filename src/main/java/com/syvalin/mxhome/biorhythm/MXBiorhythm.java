/*
 * Holds a birth date and reports four sine waves of the whole days lived since that date, with
 * periods of 23, 28, 33 and 38 days, each scaled to -100..100. setBirthday must run first: it
 * stores the date, checks it against today and sets the day count that every getter reads. Before
 * that call, or after a rejected date, the getters use the old count, which starts at 0.
 */
package com.syvalin.mxhome.biorhythm;

import java.util.Date;

public class MXBiorhythm {
    
    Date todayDate;
    Date BirthDate;

    private long   gapday;
    private int   nbirthyear;
    private int   nbirthmonth;
    private int   nbirthday;

    private static final long mTDV = 86400000;
    private static final double mPI = 3.14159;
   
    
    /**
     * Rejects a birth date later than now or a year later than the current one, and rejects a
     * month above 12, a day above 31, or February 30 or 31. getYear counts from 1900, hence the +
     * 1900.
     */
    private boolean checkBirthday() {     
        if( ( todayDate.getTime() < BirthDate.getTime())
            || (nbirthyear > todayDate.getYear() + 1900)
            || (nbirthmonth > 12) 
            || (nbirthday > 31)
            || (nbirthmonth == 2 && nbirthday > 29) )
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    
    
    public boolean setBirthday( int nyear, int nmonth, int nday) {
       nbirthyear = nyear;
       nbirthmonth = nmonth;
       nbirthday = nday;

       todayDate = new Date();
       // Date takes years since 1900 and a zero-based month, so the offsets convert from calendar
       // values; fields out of range roll over into the next month or year.
       BirthDate = new Date( nbirthyear - 1900, nbirthmonth - 1, nbirthday);

       
        if( checkBirthday() )
        {
            // 86400000 is milliseconds per day, and the integer division drops any part day, so
            // 36.5 days counts as 36.
            long mydays = (todayDate.getTime() - BirthDate.getTime())/mTDV;
            gapday = mydays;
            return true;
        }
        else
        {
            return false;
        }
       
    }
   
    
    public int getphysical( )
    {
        // The other getters differ only in the period. Example: gapday 0 or 23 gives a sine near
        // zero here, so the result is 0.
        return (int)( 100 * Math.sin( ( 2 * mPI * gapday / 23) ) );
    }
   
    public int getsensitivity( )
    {
        return (int)( 100 * Math.sin( ( 2 * mPI * gapday / 28) ) );
    }

    public int getintellectual( )
    {
        return (int)( 100 * Math.sin( ( 2 * mPI * gapday / 33) ) );
    }

    public int getawareness( )
    {
        return (int)( 100 * Math.sin( ( 2 * mPI * gapday / 38) ) );
    }
    
}
