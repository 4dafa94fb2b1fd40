package com.fenrimex.sxbxxe.react.modules.bjca;

import android.app.Activity;
import android.os.Bundle;

import com.fenvavia.xinshoushu.SignatureAPI;

/**
 * Host activity for the signature dialog. act lets its caller finish it, and the caller
 * (HybridMBjca or CPBSign) sets api to its own SignatureAPI first.
 */
public class MSignActivity extends Activity {

	public static MSignActivity act = null;
	public static SignatureAPI api = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.overridePendingTransition(0,0);
		act = this;
		api.setContext(this);
		super.onCreate(savedInstanceState);
		int  signType = getIntent().getIntExtra("type", 0);
		String typeMsg = String.valueOf(signType);
		// Dispatch by first digit: 25 opens single input, 35 opens mass input, and any other type
		// closes at once.
		if (typeMsg.startsWith("2")) {
			api.showSingleInputDialog(signType);
		}
		else if (typeMsg.startsWith("3")) {
			api.showMassInputDialog(signType);
		}else {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(0,0);
	}
}
