/*
 * Shows a tip screen whose image and single button label depend on a UILayoutTipInfosType.
 * setTipInfosType stores the type and picks the drawable and text. A click on the button reports
 * the stored type to the listener, so one button can act differently for each tip. destory clears
 * the listener.
 */
package com.altanex.view.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.drasarex.cpic.R;
import com.altanex.view.base.UILayoutContent;

public class UILayoutTipInfos extends UILayoutContent implements
		View.OnClickListener {

	private Button mButtonUniversal;
	private ImageView mImageViewTip;

	private OnUILayoutTipInfosListener onUILayoutTipInfosListener;
	/**
	 * This is null until setTipInfosType is called, so a click before then passes null to the
	 * listener.
	 */
	private UILayoutTipInfosType tipInfosType;

	public UILayoutTipInfos(ViewGroup parentViewGoup, View viewUI) {
		super(parentViewGoup, viewUI);
	}

	@Override
	protected void initView(View view) {
		mButtonUniversal = (Button) view
				.findViewById(R.id.button_tipinfos_universal);
		mImageViewTip = (ImageView) view
				.findViewById(R.id.imageview_tipinfos_tip);
		mButtonUniversal.setOnClickListener(this);
	}

	public void setOnUILayoutScanResult(
			OnUILayoutTipInfosListener onUILayoutTipInfosListener) {
		this.onUILayoutTipInfosListener = onUILayoutTipInfosListener;
	}

	public void setTipInfosType(UILayoutTipInfosType type) {
		tipInfosType = type;
		// A null type matches no branch: it is still stored, but the image and label stay
		// unchanged.
		if (tipInfosType == UILayoutTipInfosType.UILayoutTipInfosType_TipScanP) {
			mImageViewTip
					.setBackgroundResource(R.drawable.tip_tipinfo_tipscanp);
			mButtonUniversal.setText("再扫一次");
		} else if (tipInfosType == UILayoutTipInfosType.UILayoutTipInfosType_CheckNetwork) {
			mImageViewTip
					.setBackgroundResource(R.drawable.tip_tipinfo_checknetwork);
			// CheckNetwork and TodayOver use the same label and differ only in their image.
			mButtonUniversal.setText("关闭");
		} else if (tipInfosType == UILayoutTipInfosType.UILayoutTipInfosType_TodayOver) {
			mImageViewTip
					.setBackgroundResource(R.drawable.tip_tipinfo_todayover);
			mButtonUniversal.setText("关闭");
		}
	}

	@Override
	public void onClick(View view) {
		int idView = view.getId();
		if (idView == R.id.button_tipinfos_universal) {
			// The listener receives the type that was last set, not one worked out from the click
			// itself.
			if (onUILayoutTipInfosListener != null)
				onUILayoutTipInfosListener
						.onUIViewScanResultButtonUniversal(tipInfosType);
		}
	}

	@Override
	public void destory() {
		super.destory();
		onUILayoutTipInfosListener = null;
	}

	public interface OnUILayoutTipInfosListener {
		void onUIViewScanResultButtonUniversal(UILayoutTipInfosType type);
	}

	public enum UILayoutTipInfosType {
		UILayoutTipInfosType_TipScanP, UILayoutTipInfosType_CheckNetwork, UILayoutTipInfosType_TodayOver
	}

}
