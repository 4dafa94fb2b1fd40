package com.fenrimex.sxbxxe.camera;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.react.JsCall;
import com.facebook.react.ReactInstanceManager;
import com.fenrimex.sxbxxe.react.modules.ModuleCalls;
import com.fenrimex.sxbxxe.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's main screen (its own React Native host) with a camera app on the device: the JS side's
 * calls, the picture the camera takes, and the started activity's answer, as the camera tests use them.
 */
final class CameraHost {
    /** The stand-in server (StubServer), as JS would name the upload URLs. */
    static final String SERVER = "http://localhost:" + Integer.getInteger("stubs.httpPort", 80);
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final ReactInstanceManager rn;

    CameraHost() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, filter);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        rn = activity.mReactInstanceManager;
    }

    /** Calls NativeModules[module][method](args) and waits until the method has returned. */
    JsCall call(String module, String method, Object... args) {
        return ModuleCalls.returned(rn.callMethod(module, method, args));
    }

    /** The activity the main screen started for a result last. */
    ShadowActivity.IntentForResult started() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("an activity was started for a result", started);
        return started;
    }

    /** Answers the started activity as Android does: its result goes to the main screen. */
    void answer(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        shadowOf(activity).callOnActivityResult(started.requestCode, resultCode, data);
        ShadowLooper.idleMainLooper();
    }

    /** The camera app takes a picture into the file its intent names (EXTRA_OUTPUT). */
    static void takePicture(Intent cameraIntent, int width, int height, int color) {
        Uri output = cameraIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(output.getPath()), width, height, color);
    }

    static void writeJpeg(File file, int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Result of an activity of this app that finished, handed back to the main screen. */
    void answerWith(Activity finished, ShadowActivity.IntentForResult started) {
        ShadowActivity shadow = shadowOf(finished);
        answer(started, shadow.getResultCode(), shadow.getResultIntent());
    }
}
