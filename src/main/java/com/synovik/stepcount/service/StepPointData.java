/*
 * Holds one step point: a step count, its time in epoch seconds taken at construction, and an
 * upload flag.
 */
package com.synovik.stepcount.service;

public class StepPointData {
    public long pointtime = 0; //秒一级
    public int  steps = 0;
    public boolean uploadok = false;
    public StepPointData() {
        pointtime = System.currentTimeMillis()/1000;
        steps = 0;
        uploadok = false;
    }
}
