/*
 * Shows and then hides the CPBDialog loading mask through the bridge. Neither action answers the
 * page, so the show call's callback stays pending.
 */
package com.fenrimex.sxbxxe.cordova;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    @Test
    public void showAndHideTheLoadingMaskWithoutAnswering() {
        CordovaPage page = CordovaPage.inRevisitScreen();
        String show = page.exec("CPBDialog", "show");
        Dialog mask = ShadowDialog.getLatestDialog();
        assertTrue(mask.isShowing());
        page.exec("CPBDialog", "hide");
        assertFalse(mask.isShowing());
        // answered polls once without waiting, so this only proves nothing was queued by this
        // point.
        assertFalse(page.answered(show));
    }
}
