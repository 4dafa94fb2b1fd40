package com.fenvavia.xinshoushu.beans;

/**
 * The API settings saved with a business session ("_variables" record).
 */
public class ApiConfigExtras {
    public String TID;
    public int penColor;
    /** Time the save started, from Util.getSystemTime(). */
    public String startCacheData;
}
