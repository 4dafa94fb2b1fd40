/*
 * Keeps a track of positions with its owner and status, and moves it to and from comma-separated
 * text. writeToFile emits a header line "count,userid,channelid,status" followed by one line
 * "millis,longitude,latitude,speed,altitude" per point. readFromFile parses that same layout and
 * replaces the current points.
 */
package com.synovik.stepcount.trace;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TraceInfo {

	public ArrayList<PosInfo> allpos = new ArrayList<PosInfo>();		//所有的点信息
	public int status;													//是否已经上传，是否有效			
	public String userid;												//用户标识
	public String channelid;											//用户渠道标识
	
	public TraceInfo(){
		status = 0;
		userid = "";
		channelid = "";
		allpos.clear();
	}
	
	public void clear(){
		allpos.clear();
	}
	
	public boolean readFromFile(BufferedReader br){
		boolean ret = true;
		clear();
		
		try { 
			//第一行
			String retstr = br.readLine();
			String st[] = retstr.split(",");
			// A header without exactly four fields returns true with the point list left empty.
			if (st.length != 4) return ret;
			int pcount = Integer.parseInt(st[0]);
			userid = st[1];
			channelid = st[2];
			status = Integer.parseInt(st[3]);
			//依次读取每个点位
			if (pcount > 0) {
				for (int i=0; i<pcount; i++) {
					// Reads exactly pcount lines. Lines without five fields are skipped but still
					// counted. A missing line makes readLine return null, so split throws and the
					// method returns false.
					retstr = br.readLine();
					st = retstr.split(",");
					if (st.length == 5) {
						PosInfo newpos = new PosInfo();
						newpos.postime = new Date();
						newpos.postime.setTime(Long.parseLong(st[0]));
						newpos.longitude = Double.parseDouble(st[1]);
						newpos.latitude = Double.parseDouble(st[2]);
						newpos.speed = Double.parseDouble(st[3]);
						newpos.altitude = Double.parseDouble(st[4]);
						allpos.add(newpos);
					}
				}
			}
			
      } catch (Exception e){
            e.printStackTrace();
            // Points parsed before the failure stay in allpos.
            ret = false;
      }
		
		return ret;
	}

	public boolean writeToFile(BufferedWriter bw) {
		boolean ret = true;
		int pcount = allpos.size();
		// An empty track writes nothing and reports false.
		if (pcount < 1) return false;
		
		try {
			//第一行
			String retstr = String.valueOf(pcount) + "," + userid + "," + channelid + "," + String.valueOf(status) + "\n";
			bw.write(retstr);
			//依次写入每个点位
			for (int i=0; i<pcount; i++) {
				// %f prints six decimals, e.g. 116.4 becomes 116.400000. Locale.CHINESE keeps '.'
				// as the decimal separator, so parseDouble in readFromFile accepts it.
				retstr = String.format(Locale.CHINESE,"%d,%f,%f,%f,%f\n", 
						allpos.get(i).postime.getTime(),
						allpos.get(i).longitude,
						allpos.get(i).latitude,
						allpos.get(i).speed,
						allpos.get(i).altitude);
				bw.write(retstr);
			}
      } catch (Exception e){
            e.printStackTrace();
            ret = false;
      }
		
		return ret;
	}

}
