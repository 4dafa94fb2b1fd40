package com.fenvavia.xinshoushu;

import android.graphics.Bitmap;
import android.util.Base64;

import com.fenvavia.xinshoushu.beans.EvidenceObj;
import com.fenvavia.xinshoushu.hardware.camera.CameraManager;
import com.fenvavia.xinshoushu.hardware.camera.PhotoObj;
import com.fenvavia.xinshoushu.utils.Util;

import java.io.ByteArrayOutputStream;

/**
 * Outcome of a photo evidence capture for signature contextId: frees the API's dialog lock, puts
 * the photo (JPEG, Base64) into the data slot the PhotoObj names and records evidence for the
 * signature, with the capture time when marked. SingleDialogCallback writes that evidence into
 * data type 17 at the next confirm.
 */
final class CameraEvidenceCallback implements CameraManager.PhotoCallback {
    private final SignatureAPI api;
    private final boolean marked;
    private final int contextId;
    private final PhotoObj photoObj;

    CameraEvidenceCallback(SignatureAPI api, boolean marked, int contextId, PhotoObj photoObj) {
        this.api = api;
        this.marked = marked;
        this.contextId = contextId;
        this.photoObj = photoObj;
    }

    @Override
    public void onPhotoTaken(int controlId, Bitmap photo) {
        api.dialogShowing = false;
        if (photo == null) {
            return;
        }
        if (photoObj != null) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            try {
                api.setData(photoObj.Cid, Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
            } catch (Exception e) {
                // setData throws WrongDataTypeException when no data slot has that Cid
                e.printStackTrace();
            }
        }
        recordEvidence(api, contextId, marked ? Util.getSystemTime() : null);
    }

    @Override
    public void onPhotoCanceled(int controlId) {
        api.dialogShowing = false;
    }

    /** Adds or updates the evidence entry of signature contextId. */
    static void recordEvidence(SignatureAPI api, int contextId, String date) {
        for (Object o : api.evidenceObjs) {
            EvidenceObj evidence = (EvidenceObj) o;
            if (evidence.anySignId == contextId) {
                if (date != null) {
                    evidence.anySignDate = date;
                }
                return;
            }
        }
        EvidenceObj evidence = new EvidenceObj();
        evidence.anySignId = contextId;
        evidence.anySignDate = date;
        api.evidenceObjs.add(evidence);
    }
}
