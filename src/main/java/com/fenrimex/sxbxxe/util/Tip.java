/*
 * Collects the text and the error flag by chained calls, then posts the toast to the activity's UI
 * thread, so show can be called from any thread.
 */
package com.fenrimex.sxbxxe.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * A tip shown over an activity: Tip.create(activity).error().text("...").show(). An error tip
 * stays longer.
 */
public class Tip {
    private final Activity act;
    private boolean error = false;
    /**
     * Defaults to empty, so show without a text call gives a blank toast rather than failing.
     */
    private String text = "";

    private Tip(Activity act) {
        this.act = act;
    }

    public static Tip create(Activity act) {
        return new Tip(act);
    }

    public Tip error() {
        this.error = true;
        return this;
    }

    public Tip text(String text) {
        this.text = text;
        return this;
    }

    public void show() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(act, text, error ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }
}
