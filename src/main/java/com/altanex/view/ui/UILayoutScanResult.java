/*
 * Binds the scan-result layout's rescan button and passes its clicks to a registered listener,
 * together with the isTodayAllOver flag. initView finds and wires the button and resets the flag
 * to false. Callers set the flag and the listener, and destory clears the listener.
 */
package com.altanex.view.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drasarex.cpic.R;
import com.altanex.view.base.UILayoutContent;

public class UILayoutScanResult extends UILayoutContent implements
        View.OnClickListener {

    private Button mButtonRescan;
    private OnUILayoutScanResultListener onUILayoutScanResultListener;
    /**
     * This flag is only stored here and passed along with each rescan click, so the listener
     * decides what the flag means.
     */
    private boolean isTodayAllOver;

    public UILayoutScanResult(ViewGroup parentViewGoup, View viewUI) {
        super(parentViewGoup, viewUI);
    }

    @Override
    protected void initView(View view) {
        mButtonRescan = (Button) view
                .findViewById(R.id.button_scanresult_rescan);
        mButtonRescan.setOnClickListener(this);
        // The flag starts false each time the view is set up, so a stale true is not passed to the
        // listener.
        setTodayAllOver(false);
    }

    public void setOnUILayoutScanResult(
            OnUILayoutScanResultListener onUILayoutScanResultListener) {
        this.onUILayoutScanResultListener = onUILayoutScanResultListener;
    }

    @Override
    public void onClick(View view) {
        int idView = view.getId();
        if (idView == R.id.button_scanresult_rescan) {
            // If no listener is registered, or it was cleared by destory, the click is ignored.
            if (onUILayoutScanResultListener != null)
                onUILayoutScanResultListener
                        .onUIViewScanResultButtonRescan(isTodayAllOver);
        }
    }

    @Override
    public void destory() {
        super.destory();
        // Dropping the listener after the base teardown means later clicks reach no outside code.
        onUILayoutScanResultListener = null;
    }

    public boolean isTodayAllOver() {
        return isTodayAllOver;
    }

    public void setTodayAllOver(boolean isTodayAllOver) {
        this.isTodayAllOver = isTodayAllOver;
    }

    public interface OnUILayoutScanResultListener {
        void onUIViewScanResultButtonRescan(boolean isTodayAllOver);
    }

}
