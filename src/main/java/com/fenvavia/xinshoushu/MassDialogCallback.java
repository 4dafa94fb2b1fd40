/*
 * Handles the events of a mass-input signature dialog for a SignatureAPI by writing straight into
 * its package-private fields. On confirm it moves the dialog's signature, strokes and bitmap
 * buffer into the API, reports a copy to the result listener, calls saveBufferIfReady, and then
 * frees the dialog slot. Dismiss clears the same dialog state and notifies the listener, while
 * cancel only notifies.
 */
package com.fenvavia.xinshoushu;

import android.graphics.Bitmap;

import com.fenvavia.xinshoushu.Interface.DialogEventListener;

final class MassDialogCallback implements DialogEventListener {
    private SignatureAPI api;

    MassDialogCallback(SignatureAPI api) {
        this.api = api;
    }

    @Override
    public final void onConfirm() {
        // Both references must be set; if either is null nothing changes, and dialogShowing stays
        // true.
        if (!(this.api.massInputDialog == null || this.api.currentSignatureObj == null)) {
            this.api.currentSignatureObj.signature = this.api.massInputDialog.getSignature();
            // Stored per data_type so the next mass dialog for this type can start from these
            // strokes.
            this.api.strokesByDataType.put(this.api.currentSignatureObj.data_type, this.api.massInputDialog.getStrokes());
            this.api.configManager.setBitmapBuffer(this.api.massInputDialog.getBitmapBuffer());
            if (this.api.resultListener != null) {
                // The listener gets an immutable ARGB_8888 copy, so it cannot alter the bitmap
                // kept in the slot.
                this.api.resultListener.onSignatureResult(this.api.currentSignatureObj.data_type, this.api.currentSignatureObj.signature.copy(Bitmap.Config.ARGB_8888, false));
            }
            this.api.saveBufferIfReady();
            this.api.massInputDialog = null;
            this.api.dialogShowing = false;
        }
    }

    @Override
    public final void onDismiss() {
        this.api.massInputDialog = null;
        this.api.dialogShowing = false;
        if (this.api.resultListener != null) {
            this.api.resultListener.onDialogDismiss(this.api.currentSignatureObj.data_type);
        }
    }

    @Override
    public final void onCancel() {
        if (this.api.resultListener != null) {
            this.api.resultListener.onDialogCancel(this.api.currentSignatureObj.data_type);
        }
    }
}
