/*
 * One recorded position point, stamped with its creation time; speed, altitude and coordinates
 * start at zero.
 */
package com.synovik.stepcount.trace;

import java.util.Date;

public class PosInfo {
	public double longitude;
	public double latitude;
	public Date postime;
	public double speed;
	public double altitude;
	
	public PosInfo(){
		postime = new Date();
		speed = 0;
		altitude = 0;
	}
}
