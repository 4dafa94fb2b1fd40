// Stand-in for React Native (0.4x API), whose JS runtime cannot run on a JVM: only the members this project calls.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

/** An {@link ActivityEventListener} that does nothing unless overridden. */
public class BaseActivityEventListener implements ActivityEventListener {

    /** @deprecated the bridge calls the form with the activity */
    @Deprecated
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
}
