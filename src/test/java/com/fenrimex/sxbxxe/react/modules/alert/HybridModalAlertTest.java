/*
 * Calls HybridModalAlert.alert through the main screen's React Native host and works the dialog it
 * shows. The dialog shows the title and message; its positive button calls back with 0 and its
 * negative button with 1, and either one closes it. An alert made while another is open is dropped
 * and never calls back. An alert with no button text is not shown at all, and a later alert with
 * at least one button still opens.
 */
package com.fenrimex.sxbxxe.react.modules.alert;

import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.js;
import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.facebook.react.JsCall;
import com.facebook.react.ReactInstanceManager;
import com.fenrimex.sxbxxe.R;
import com.fenrimex.sxbxxe.react.modules.ModuleCalls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HybridModalAlertTest {
    private ReactInstanceManager host;

    @Before
    public void setUp() {
        host = ModuleCalls.startMain().mReactInstanceManager;
    }

    /**
     * Waits only until the method has returned, because the callback comes when a button is
     * pressed; the tests call settle afterwards to wait for it.
     */
    private JsCall alert(String title, String okText, String cancelText) {
        return ModuleCalls.returned(host.callMethod("HybridModalAlert", "alert",
                js("title", title, "message", "确认提交投保单？", "okText", okText, "cancelText", cancelText)));
    }

    private static Dialog shown() {
        // getLatestDialog is the last dialog created, so shown() fails if that dialog has already
        // closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void okAndCancelReachTheCallback() {
        JsCall first = alert("提示", "确定", "取消");
        Dialog dialog = shown();
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.alert_title)).getText().toString());
        assertEquals("确认提交投保单？", ((TextView) dialog.findViewById(R.id.alert_msg)).getText().toString());
        dialog.findViewById(R.id.alert_pos).performClick();
        assertFalse(dialog.isShowing());
        // The first callback invocation's arguments are [0], which stands for the positive button.
        assertArrayEquals(new Object[]{0}, settle(first).getCallbackArgs().get(0));

        JsCall second = alert("提示", "确定", "取消");
        shown().findViewById(R.id.alert_neg).performClick();
        assertArrayEquals(new Object[]{1}, settle(second).getCallbackArgs().get(0));
    }

    @Test
    public void anAlertWhileOneIsOpenIsDroppedAndAFailedOneDoesNotBlockLaterOnes() {
        alert("第一个", "确定", "取消");
        Dialog open = shown();
        JsCall dropped = alert("第二个", "确定", "取消");
        // The latest dialog is still the open one, so no second dialog was created.
        assertSame(open, ShadowDialog.getLatestDialog());
        open.findViewById(R.id.alert_pos).performClick();
        // Even after the first dialog closes, the dropped alert's callback has not fired.
        assertTrue(dropped.getCallbackArgs().isEmpty());

        // no button text: the dialog could never close, so it is not shown
        alert("无按钮", "", "");
        assertSame(open, ShadowDialog.getLatestDialog());
        // An ok text alone is enough for the dialog to be shown.
        JsCall later = alert("之后", "确定", "");
        Dialog shownLater = shown();
        assertNotSame(open, shownLater);
        shownLater.findViewById(R.id.alert_pos).performClick();
        assertArrayEquals(new Object[]{0}, settle(later).getCallbackArgs().get(0));
    }
}
