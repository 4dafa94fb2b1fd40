package com.fenrimex.sxbxxe.react.modules.bjca;

import android.app.Activity;
import android.os.Bundle;

/**
 * Host activity for the signature dialog. act lets HybridMBjca finish it, and HybridMBjca.api must
 * be set first.
 */
public class MSignActivity extends Activity {

	public static MSignActivity act = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.overridePendingTransition(0,0);
		act = this;
		HybridMBjca.api.setContext(this);
		super.onCreate(savedInstanceState);
		int  signType = getIntent().getIntExtra("type", 0);
		String typeMsg = String.valueOf(signType);
		// Dispatch by first digit: 25 opens single input, 35 opens mass input, and any other type
		// closes at once.
		if (typeMsg.startsWith("2")) {
			HybridMBjca.api.showSingleInputDialog(signType);
		}
		else if (typeMsg.startsWith("3")) {
			HybridMBjca.api.showMassInputDialog(signType);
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
