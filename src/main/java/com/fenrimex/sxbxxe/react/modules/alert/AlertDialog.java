/*
 * Wraps a Dialog built from the modal_alert_dialog layout. builder() inflates the views and
 * creates the dialog, so it must come before any setter, which would otherwise hit null fields.
 * Title and message hide themselves when empty. setButton makes a button visible and routes its
 * click first to the listener, then to dismiss.
 */
package com.fenrimex.sxbxxe.react.modules.alert;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrimex.sxbxxe.R;

/**
 * 两个按钮的模态对话框：new AlertDialog(activity).builder().setTitle(..).setMsg(..)
 * .setPositiveButton(..).setNegativeButton(..).show()。点击按钮先执行监听再关闭对话框。
 */
public class AlertDialog {
    private final Activity activity;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private Button btnPos;
    private Button btnNeg;

    public AlertDialog(Activity activity) {
        this.activity = activity;
    }

    public AlertDialog builder() {
        View view = LayoutInflater.from(activity).inflate(R.layout.modal_alert_dialog, null);
        txtTitle = (TextView) view.findViewById(R.id.alert_title);
        txtMsg = (TextView) view.findViewById(R.id.alert_msg);
        btnPos = (Button) view.findViewById(R.id.alert_pos);
        btnNeg = (Button) view.findViewById(R.id.alert_neg);
        dialog = new Dialog(activity, R.style.Dialog_Null);
        dialog.setContentView(view);
        // Darkens the window behind the dialog to half.
        dialog.getWindow().setDimAmount(0.5f);
        return this;
    }

    public AlertDialog setTitle(String title) {
        show(txtTitle, title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        show(txtMsg, msg);
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(btnPos, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(btnNeg, text, listener);
        return this;
    }

    /**
     * @throws IllegalStateException 没有任何按钮时（对话框将无法关闭）
     */
    public void show() {
        // Judged by visibility, so a button counts once its setter has run, or if the layout
        // already shows it.
        if (btnPos.getVisibility() != View.VISIBLE && btnNeg.getVisibility() != View.VISIBLE) {
            throw new IllegalStateException("AlertDialog needs a button");
        }
        dialog.show();
    }

    private static void show(TextView view, String text) {
        view.setText(text);
        // null or empty text sets GONE so the view takes no room; setting text again later shows
        // it.
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // Each call replaces that button's earlier listener.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener leaves a button that only closes the dialog.
                if (listener != null) {
                    listener.onClick(v);
                }
                // Runs after the listener returns, so an exception from the listener leaves the
                // dialog open.
                dialog.dismiss();
            }
        });
    }
}
