/*
 * Holds one step record: the steps counted from fromtime to endtime, and theday, which calcDay
 * sets to endtime's yyyyMMdd day as an int.
 */
package com.synovik.stepcount.service;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StepMinuteData {
    public Date fromtime = new Date();
    public Date endtime = new Date();
    public int step = 0;
    public int theday = 0;
    public StepMinuteData()
    {
    }
    public void calcDay()
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
        final String sday = df.format(endtime);
        theday = Integer.parseInt(sday);
    }
}
