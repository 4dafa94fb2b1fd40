/*
 * Exercises ID-card OCR through HybridOcr.identificationID and HybridCamera.autonymCamera with the
 * ICCardUtil engine. Both capture paths take a photo, hand it on, and the tests expect each to end
 * in a rejection carrying the licence-failure message; the custom-camera path still keeps the
 * photo it saved. The last two tests call the recognizer directly. They check that a missing file
 * is reported as TEMP_DATA_ERROR through the listener, and that ResultCard orders its items by top
 * edge, then left edge, with null entries left at the end.
 */
package com.fenrimex.sxbxxe.camera;

import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.js;
import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.facebook.react.JsCall;
import com.fenrimex.sxbxxe.R;
import com.fenrimex.sxbxxe.react.modules.camera.AutonymCameraActivity;
import com.fenrimex.sxbxxe.react.modules.ocr.HybridOcr;
import com.fenrimex.sxbxxe.util.SDCardUtil;
import com.pelrofen.icrecog.sdk.BackIDCardEntity;
import com.pelrofen.icrecog.sdk.FrontIDCardEntity;
import com.pelrofen.icrecog.sdk.ICCardUtil;
import com.pelrofen.icrecog.sdk.IRecogStatusListener;
import com.pelrofen.icrecognizer.ICCardRecognizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * ID-card OCR (HybridOcr, and HybridCamera's ID-card sides): the engine's licence check on the
 * app key refuses, so each job ends in the code's "authorisation failed" rejection.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrTest {
    private CameraHost host;

    @Before
    public void setUp() {
        host = new CameraHost();
    }

    @Test
    public void identificationIdEndsAtTheLicenceRefusal() {
        JsCall call = host.call("HybridOcr", "identificationID");
        ShadowActivity.IntentForResult camera = host.started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo goes to a fixed path, idCard.jpg in PHOTOS_PATH, so each identificationID call
        // overwrites the previous one.
        assertEquals(HybridOcr.REQUEST_CAPTURE_PIC, camera.requestCode);
        assertEquals(SDCardUtil.PHOTOS_PATH + "idCard.jpg",
                ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        CameraHost.takePicture(camera.intent, 856, 540, 0xFF8899AA);

        host.answer(camera, Activity.RESULT_OK, null);
        settle(call);

        // The rejection code is -1.
        assertEquals("-1", call.getRejectCode());
        assertEquals("授权失败", call.getRejectMessage());
    }

    @Test
    public void idCardFrontOfTheCustomCameraEndsAtTheLicenceRefusal() {
        JsCall call = host.call("HybridCamera", "autonymCamera",
                js("folder", "ocr", "fileName", "front", "type", "zhengmian"));
        ShadowActivity.IntentForResult custom = host.started();
        assertEquals(AutonymCameraActivity.class.getName(), custom.intent.getComponent().getClassName());
        AutonymCameraActivity screen = Robolectric.buildActivity(AutonymCameraActivity.class, custom.intent).setup().get();
        // With type zhengmian the screen shows autonym_card_frame.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.autonym_card_frame).getVisibility());
        CameraHost.writeJpeg(new File(custom.intent.getStringExtra("tempPath")), 856, 540, 0xFF8899AA);

        host.answer(custom, Activity.RESULT_OK, null);
        settle(call);

        assertEquals("授权失败", call.getRejectMessage());
        // folder "ocr" and fileName "front" give PHOTOS_PATH/ocr/front.jpg, which stays even
        // though the job is rejected.
        assertTrue("the photo is kept", new File(SDCardUtil.PHOTOS_PATH + "ocr/front.jpg").isFile());
    }

    @Test
    public void cancelledIdCardPhoto() {
        JsCall call = host.call("HybridOcr", "identificationID");
        host.answer(host.started(), Activity.RESULT_CANCELED, null);
        settle(call);
        // Cancelling the camera rejects with the same E_CAMERA_CANCELLED code that HybridCamera
        // uses.
        assertEquals("E_CAMERA_CANCELLED", call.getRejectCode());
    }

    @Test
    public void aPhotoThatCannotBeReadIsReportedNotRecognized() {
        ICCardUtil.initICCardRecognizer(RuntimeEnvironment.getApplication(), "key", R.raw.classifier,
                new File(SDCardUtil.PHOTOS_PATH + "OcrTemp"));
        // A one-element array lets the anonymous listener store a value the test reads after the
        // call.
        final int[] error = {0};
        // none.jpg is never written. error is read right after recognizeCard, so onRecognizeError
        // must be called before it returns.
        ICCardUtil.recognizeCard(SDCardUtil.PHOTOS_PATH + "none.jpg", true, true, new IRecogStatusListener() {
            @Override
            public void onRecognizeIDCardFront(FrontIDCardEntity cardEntity) {
            }

            @Override
            public void onRecognizeError(int errorCode) {
                error[0] = errorCode;
            }

            @Override
            public void onRecognizeIDCardBack(BackIDCardEntity backIDCardEntity) {
            }
        });
        assertEquals(ICCardRecognizer.TEMP_DATA_ERROR, error[0]);
    }

    @Test
    public void resultItemsSortByRowThenLeftAndNullItemsAreSkipped() {
        ICCardRecognizer.ResultCard card = new ICCardRecognizer.ResultCard();
        // Four slots: two items on row 40, a null, and one item on row 10.
        card.items = new ICCardRecognizer.ResultItem[]{item("右", 300, 40), null, item("左", 20, 40), item("上", 500, 10)};
        // getTheLinePos finds an item by its text despite the null entry, and returns its position
        // array of left 20 and top 40.
        assertArrayEquals(new int[]{20, 40, 0, 0}, card.getTheLinePos("左"));
        // Sorting puts the top-10 item first, then the row-40 items by left edge (20 before 300),
        // and the null last.
        card.sortResultItem();
        assertEquals("上", card.items[0].pLineText);
        assertEquals("左", card.items[1].pLineText);
        assertEquals("右", card.items[2].pLineText);
        assertNull(card.items[3]);
    }

    /**
     * Builds an item whose pLinePos is {left, top, 0, 0}, leaving the last two values at zero.
     */
    private static ICCardRecognizer.ResultItem item(String text, int left, int top) {
        ICCardRecognizer.ResultItem item = new ICCardRecognizer.ResultItem();
        item.pLineText = text;
        item.pLinePos = new int[]{left, top, 0, 0};
        return item;
    }
}
