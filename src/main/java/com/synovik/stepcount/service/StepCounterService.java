/*
 * Counts steps with a StepDetector registered on the accelerometer and reads each interval's count
 * from the static StepDetector.CURRENT_STEP into the record list fmds. onCreate takes a wake lock
 * and calls beginDetector, which loads settings and cached records and then starts two endless
 * threads: one calls getStep, the other uploadData. onStartCommand puts the service in the
 * foreground and starts a one-second check that starts StepDaemonService when it is not running.
 * The static FLAG gates beginDetector and both loops, and onDestroy clears it.
 */
package com.synovik.stepcount.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.synovik.stepcount.util.BaseFunc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Accelerometer step counter. Every 15 s it folds the new steps into per-day records. Every 300 s
 * it uploads the oldest record. It caches the records in the "runstep.synovik.com" preferences.
 */
public class StepCounterService extends Service {
    /**
     * Notification ID used by both this service and StepInnerService.
     */
    private static final int STEP_COUNTER_SERVICE_ID = 1002;

    private PowerManager.WakeLock wl;
    private Timer timer = new Timer();

    // 计步器服务是否开启
    public static Boolean FLAG = false;

    /**
     * Start of the interval not yet recorded, kept to whole seconds. getStep uses it as the next
     * record's fromtime and then moves it to the current time.
     */
    private Date lastTime;

    /**
     * Replaced by readParams. A userid shorter than two characters, such as the "0" default there,
     * blocks every upload.
     */
    private String userid = "user";
    private String TAG = "StepCounterService";

    // 每次计算步数的间隔时间（单位：秒）
    private static int CALC_DURATION = 15;

    // 每次上传步数的间隔时间（单位：秒）
    private static int UPLOAD_DURATION = 60 * 5;
    private Thread thread = null;
    private Thread thupload = null;

    private String svrAddr = "https://runsvr.example/AppSvr?method=uploadstepdata";
    private String svrAddrSit = "https://runsvrsit.example/AppSvr?method=uploadstepdata";

    private String channelID = "cpicrs";

    /**
     * Sent as deviceid in each upload; it stays empty unless the deviceid preference is set.
     */
    private String deviceid = "";
    private boolean isTest = true;

    // 功能函数
    private BaseFunc baseFunc = new BaseFunc();

    // 当前保存的每分钟数据
    private List<StepMinuteData> fmds = Collections.synchronizedList(new ArrayList<StepMinuteData>());

    @Override
    public IBinder onBind(Intent intent) {
        return new STBinder();
    }

    public class STBinder extends Binder {
        public StepCounterService getService(){
            return StepCounterService.this;
        }
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "creating...");
        super.onCreate();
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"stepbackservice");
        wl.acquire();
        beginDetector();
    }

    private void readParams(){
        Context ctx = getApplicationContext();
        final String PREFS_NAME = "run.synovik.com";
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        //读取参数
        userid = settings.getString("userid", "0");
        channelID = settings.getString("channelid", "cpicrs");
        deviceid = settings.getString("deviceid", "");
        isTest = settings.getBoolean("istest", true);
    }

    /**
     * Stores fmds, in order, as one flat comma-separated string holding fromtime millis, endtime
     * millis and step for each record. For example, two records give
     * "1000,61000,42,120000,180000,7". An empty list stores an empty string, which readData treats
     * as no records. apply() writes asynchronously.
     */
    private void writeData() {
        //缓存
        Context ctx = getApplicationContext();
        final String PREFS_NAME = "runstep.synovik.com";
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefeditor = settings.edit();

        //缓存0-fmds.size()-1数组

        int count = fmds.size();
        String curdata = "";
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                curdata = curdata + String.valueOf(fmds.get(i).fromtime.getTime()) + ",";

                curdata = curdata + String.valueOf(fmds.get(i).endtime.getTime()) + ",";

                curdata = curdata + String.valueOf(fmds.get(i).step);
                if (i < (count - 1))
                    curdata = curdata + ",";
            }
        }
        prefeditor.putString("stepdata", curdata);
        prefeditor.apply();
    }

    /**
     * Replaces fmds with the cached records. The string is used only if it splits into a positive
     * multiple of three cells, e.g. six cells give two records; any other count leaves fmds empty.
     * A non-numeric cell throws NumberFormatException. theday is not stored, so it is recomputed
     * from each endtime.
     */
    private void readData() {
        fmds.clear();
        Context ctx = getApplicationContext();
        final String PREFS_NAME = "runstep.synovik.com";
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        //缓存的步数数据
        String curdata = settings.getString("stepdata", "");
        if (curdata != null && curdata.length() >= 1) {
            String[] cells = curdata.split(",");
            if (cells != null && cells.length >= 3 && (cells.length % 3) == 0) {
                for (int i = 0; i < cells.length / 3; i++) {
                    StepMinuteData fmd = new StepMinuteData();
                    fmd.fromtime.setTime(Long.parseLong(cells[i * 3]));
                    fmd.endtime.setTime(Long.parseLong(cells[i * 3 + 1]));
                    fmd.step = Integer.parseInt(cells[i * 3 + 2]);
                    fmd.calcDay();
                    fmds.add(fmd);
                }
            }
        }
    }

    /**
     * Created and registered in beginDetector and unregistered in onDestroy; it is null until
     * beginDetector runs.
     */
    private StepDetector detector;
    private SensorManager mSensorManager;

    private void beginDetector() {
        // Runs once per FLAG cycle. Settings and cache are loaded before the detector is
        // registered, so new steps are merged into the restored records. SENSOR_DELAY_FASTEST asks
        // for the highest sampling rate.
        if (!FLAG) {
            FLAG = true;
            readParams();
            readData();
            detector = new StepDetector(StepCounterService.this);
            mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
            mSensorManager.registerListener(detector, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
            final Date now = new Date();
            lastTime = new Date();
            // Truncating to whole seconds, e.g. 1234567 ms to 1234000 ms, matches what getStep
            // does to each endtime.
            lastTime.setTime(now.getTime() / 1000 * 1000);

            if (thread == null) {
                thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        while (true) {
                            try {
                                // After every CALC_DURATION (15 s) sleep, getStep closes the
                                // interval; an interrupt or other exception only shortens that
                                // wait.
                                Thread.sleep(1000*CALC_DURATION);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // FLAG is rechecked each round, so after onDestroy both loops keep
                            // running but do nothing.
                            if (FLAG) {
                                getStep();
                            }
                        }
                    }
                };
                thread.start();
            }
            if (thupload == null) {
                thupload = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        while (true) {
                            try {
                                // The first upload comes 300 s after start. At most one record is
                                // sent per round, so a backlog of n records takes at least n
                                // rounds to clear.
                                Thread.sleep(1000 * UPLOAD_DURATION);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (FLAG) {
                                uploadData();
                            }
                        }
                    }
                };
                thupload.start();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // FLAG is cleared first so both loops stop calling getStep and uploadData. The null check
        // skips unregistering when beginDetector never created a detector.
        FLAG = false;
        if (detector != null)
            mSensorManager.unregisterListener(detector);
        wl.release();
        timer.cancel();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // Below Android 4.3 the empty Notification goes straight to startForeground. From 4.3 on,
        // StepInnerService is started first with the same notification ID.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(STEP_COUNTER_SERVICE_ID, new Notification());
        } else {
            Intent innerIntent = new Intent(this, StepInnerService.class);
            startService(innerIntent);
            startForeground(STEP_COUNTER_SERVICE_ID, new Notification());
        }

        //Start self daemon service
        if (threadCheck.getState() == Thread.State.NEW) threadCheck.start(); // a second start command finds it running
        // START_STICKY has the system recreate the service after killing it. threadCheck ends
        // right after scheduling, so later commands see a non-NEW state and skip it; starting it
        // again would throw IllegalThreadStateException.
        return START_STICKY;
    }

    /**
     * Only schedules a check on timer, first at once and then every 1000 ms. The check starts
     * StepDaemonService, named by a literal class-name string, whenever
     * ServiceUtil.isServiceWorked returns false.
     */
    Thread threadCheck = new Thread(new Runnable() {
        public void run() {
            TimerTask task = new TimerTask() {
                public void run() {
                    // check daemon service every 1s
                    boolean b = ServiceUtil.isServiceWorked(StepCounterService.this, "com.synovik.stepcount.service.StepDaemonService");
                    if (!b) {
                        Intent service = new Intent(StepCounterService.this, StepDaemonService.class);
                        startService(service);
                        Log.e(TAG, "Start StepDaemonService");
                    }
                }
            };
            timer.schedule(task, 0, 1000);
        }
    });

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Closes the interval from lastTime to now. A positive count either extends the last record,
     * when its theday equals the new one's, or is appended as a new record. For example, a last
     * record of 120 steps plus 30 new steps on the same day becomes one record of 150 steps, with
     * fromtime unchanged and endtime now.
     */
    private synchronized void getStep() {
        final Date nowtime = new Date();
        Date curTime = new Date();
        curTime.setTime(nowtime.getTime() / 1000 * 1000);
        //获取当前时间的步数
        int curstep = StepDetector.CURRENT_STEP;
        // With no new steps nothing is recorded, but lastTime still moves below, so the idle gap
        // is not folded into the next record.
        if(curstep > 0) {
            StepMinuteData fmd = new StepMinuteData();
            fmd.fromtime.setTime(lastTime.getTime());
            fmd.endtime.setTime(curTime.getTime());
            fmd.step = curstep;
            fmd.calcDay();

            int curcount = fmds.size();
            if(curcount < 1)
                fmds.add(fmd);
            else {
                if(fmds.get(curcount-1).theday == fmd.theday) {
                    fmds.get(curcount-1).step += fmd.step;
                    fmds.get(curcount-1).endtime = fmd.endtime;
                } else {
                    // Records reach the cache only through writeData in uploadData, so changes
                    // made here are held in memory until the next upload round with records.
                    fmds.add(fmd);
                }
            }
        }
        //清空步数
        StepDetector.CURRENT_STEP = 0;
        // 开始下一次计数
        lastTime.setTime(curTime.getTime());
    }

    /**
     * Sends one record as JSON, with times converted to seconds. Needs a userid of at least two
     * characters. Returns true only when the reply's success value is above zero, and false on a
     * null reply or any exception, which is swallowed.
     */
    private boolean uploadSingleFmd(StepMinuteData fmd) {
        boolean res = false;
        JSONObject param = new JSONObject();
        //userid
        if (userid != null && userid.length() >= 2) {
            try {
                param.put("userid", userid);
                //时间戳换成秒
                param.put("fromtime", fmd.fromtime.getTime() / 1000);
                param.put("endtime", fmd.endtime.getTime() / 1000);
                param.put("step", fmd.step);
                param.put("channelid", channelID);
                param.put("deviceid", deviceid);
                String params = param.toString();

                String addr = svrAddr;
                if (isTest) addr = svrAddrSit;
                JSONObject result = baseFunc.openURLConn(addr, params);

                if (result != null) {
                    int suc = result.getInt("success");
                    if (suc > 0) {
                        res = true;
                    }
                }
            } catch (Exception e) {
            }
        }
        return res;
    }

    // 计算并上传数据
    private synchronized void uploadData() {
        // Only the oldest record is tried per cycle. The cache is rewritten after every try,
        // whether it succeeded or not. getStep waits meanwhile, so no steps are merged into the
        // record while it is sent and then removed.
        int count = fmds.size();
        if(count >= 1) {
            // readParams runs only when there is something to send, so preference changes are
            // picked up at the next round that has records.
            readParams();
            // channelID must also be at least two characters; otherwise nothing is sent and the
            // cache is not rewritten.
            if(userid != null && userid.length() >= 2
                    && channelID != null && channelID.length() >= 2) {
                try {
                    if (uploadSingleFmd(fmds.get(0))) {
                        // A failed record stays first and is tried again next round, ahead of the
                        // records behind it.
                        fmds.remove(0);
                    }
                    writeData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /* When sdk version >= 18, start an inner service*/
    public static class StepInnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            SIBinder binder = new SIBinder();
            return binder;
        }

        public class SIBinder extends Binder {
            public StepInnerService getService(){
                return StepInnerService.this;
            }
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Enters the foreground under STEP_COUNTER_SERVICE_ID; stopForeground(true) then
            // removes that notification, and stopSelf ends this service.
            startForeground(STEP_COUNTER_SERVICE_ID, new Notification());
            //stop service
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }


}
