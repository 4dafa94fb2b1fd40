/*
 * Wraps the scanning screen. It looks up a hollow-out overlay, a card image, card-count text, a
 * personal button, a clip-target view and a scan-line view in the layout. initView links the
 * overlay to the clip target, gives the scan line its drawable, shows a count of 0 and hooks up
 * the button. Callers start or stop the scan-line animation, enable or disable the button, and
 * update the count. They receive button clicks through a listener. destory releases the listener,
 * the overlay and the scan line.
 */
package com.altanex.view.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasarex.cpic.R;
import com.altanex.view.base.UILayoutContent;
import com.altanex.view.scan.scannerview.HollowOutView;
import com.altanex.view.scan.scannerview.ScannerLineView;

public class UILayoutScanning extends UILayoutContent implements
		View.OnClickListener {

	/**
	 * These fields are public and are filled only by initView, so they are null until it runs.
	 */
	public HollowOutView mHollowOutView;
	public ImageView mImageViewCard;
	public TextView mTextViewCardNum;
	public Button mButtonPersonal;
	public View mViewClipTarget;
	public ScannerLineView mScannerLine;

	private OnUILayoutScanningListener onUILayoutScanningListener;

	public UILayoutScanning(ViewGroup parentViewGoup, View viewUI) {
		super(parentViewGoup, viewUI);
	}

	@Override
	protected void initView(View view) {
		mHollowOutView = (HollowOutView) view
				.findViewById(R.id.hollowoutview_scanning);
		mImageViewCard = (ImageView) view
				.findViewById(R.id.imageView_scanning_card);
		mButtonPersonal = (Button) view
				.findViewById(R.id.button_scanning_personal);
		mTextViewCardNum = (TextView) view
				.findViewById(R.id.textview_scanning_cardnum);
		mViewClipTarget = view.findViewById(R.id.view_scanning_cliptarget);
		mScannerLine = (ScannerLineView) view
				.findViewById(R.id.scanning_view_scanline);

		// The overlay uses the clip-target view as its target.
		mHollowOutView.setTargetView(mViewClipTarget);
		// The scan line needs its image before StartScaning is called.
		mScannerLine.setScanLineImageId(R.drawable.scanning_line);

		// The count text starts at 0 when the view is set up.
		setCardNum(0);

		mButtonPersonal.setOnClickListener(this);
	}

	public void setOnUILayoutScanningListener(
			OnUILayoutScanningListener onUILayoutScanningListener) {
		this.onUILayoutScanningListener = onUILayoutScanningListener;
	}

	public void setUIEnable(boolean isEnable) {
		mButtonPersonal.setEnabled(isEnable);
	}

	public void showScanLineAnim() {
		mScannerLine.StartScaning();
	}

	public void hideScanLineAnim() {
		mScannerLine.StopScaning();
	}

	public void setCardNum(int num) {
		// Joining with an empty string turns the int into text. Passing num alone would call the
		// setText overload that takes a resource id.
		mTextViewCardNum.setText(num+"");
	}

	@Override
	public void onClick(View view) {
		int idView = view.getId();
		if (idView == R.id.button_scanning_personal) {
			// Clicks are dropped when no listener is set.
			if (onUILayoutScanningListener != null)
				onUILayoutScanningListener.onUIViewScanButtonClickPersonal();
		}
	}

	@Override
	public void destory() {
		super.destory();
		onUILayoutScanningListener = null;
		// The null checks let destory run even if initView never assigned these views.
		if (mHollowOutView != null)
			mHollowOutView.destory();
		if (mScannerLine != null)
			mScannerLine.destory();
	}

	public interface OnUILayoutScanningListener {
		void onUIViewScanButtonClickPersonal();
	}

}
