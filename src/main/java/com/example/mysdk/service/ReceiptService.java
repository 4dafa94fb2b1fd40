package com.example.mysdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.example.mysdk.MyPushImp;

/**
 * Tells the push gateway that a message asking for a receipt (extra receiptId) has arrived.
 */
public class ReceiptService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MyPushImp.getInstance(getApplicationContext()).receiptReq(intent.getStringExtra("receiptId"));
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
