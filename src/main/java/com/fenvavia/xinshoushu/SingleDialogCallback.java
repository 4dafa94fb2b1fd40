/*
 * Handles events of a single-input signature dialog for SignatureAPI. On confirm it stores the
 * scaled signature in the current slot, reports a copy to the listener and frees the dialog slot.
 * It then rebuilds the evidence JSON held in the type-17 data object and calls saveBufferIfReady.
 * Dismiss clears the dialog state and notifies the listener, while cancel only notifies.
 */
package com.fenvavia.xinshoushu;

import android.graphics.Bitmap;

import com.fenvavia.xinshoushu.Interface.DialogEventListener;
import com.fenvavia.xinshoushu.beans.DataObj;
import com.fenvavia.xinshoushu.beans.EvidenceJsonBean;
import com.fenvavia.xinshoushu.beans.EvidenceObj;
import com.fenvavia.xinshoushu.utils.JsonSerializer;
import com.fenvavia.xinshoushu.utils.Util;

import java.util.Iterator;

final class SingleDialogCallback implements DialogEventListener {
    private SignatureAPI api;

    SingleDialogCallback(SignatureAPI api) {
        this.api = api;
    }

    @Override
    public final void onConfirm() {
        // Confirm is ignored unless a dialog is recorded; currentSignatureObj was set by
        // showSingleInputDialog.
        if (this.api.inputDialog != null) {
            this.api.currentSignatureObj.signature = this.api.inputDialog.scaleSignature();
            if (this.api.resultListener != null) {
                this.api.resultListener.onSignatureResult(this.api.currentSignatureObj.data_type, this.api.currentSignatureObj.signature.copy(Bitmap.Config.ARGB_8888, false));
            }
            // Cleared before the evidence update, so an exception there still lets the API open a
            // new dialog.
            this.api.inputDialog = null;
            this.api.dialogShowing = false;
            Iterator dataIt = this.api.dataObjs.iterator();
            while (dataIt.hasNext()) {
                DataObj dataObj = (DataObj) dataIt.next();
                // Only data objects of type 17 receive evidence, and each match gets the rebuilt
                // JSON.
                if (dataObj.data_type == 17) {
                    String signDate = Util.getSystemTime();
                    // With no evidence entries, the type-17 data becomes an empty string, and the
                    // current signature is not added to evidenceObjs in this branch.
                    if (this.api.evidenceObjs == null || this.api.evidenceObjs.size() == 0) {
                        try {
                            this.api.setData(17, "");
                        } catch (RuntimeException e) {
                            throw e;
                        } catch (Exception e) {
                            // setData rethrows WrongDataTypeException without declaring it
                            e.printStackTrace();
                        }
                    } else {
                        EvidenceObj handlerEvidence = null;
                        Iterator it = this.api.evidenceObjs.iterator();
                        while (it.hasNext()) {
                            EvidenceObj toHandleObj = (EvidenceObj) it.next();
                            // Keeps one entry per signature type: an existing entry for this type
                            // is updated, otherwise a new one is appended.
                            if (toHandleObj.anySignId == this.api.currentSignatureObj.data_type) {
                                handlerEvidence = toHandleObj;
                                break;
                            }
                        }
                        if (handlerEvidence == null) {
                            // The date is recorded only when the slot has isSignTime. Without it,
                            // a new entry carries only the id and an existing entry keeps its
                            // earlier date.
                            if (this.api.currentSignatureObj.isSignTime) {
                                EvidenceObj toHandleObj = new EvidenceObj();
                                toHandleObj.anySignDate = signDate;
                                toHandleObj.anySignId = this.api.currentSignatureObj.data_type;
                                this.api.evidenceObjs.add(toHandleObj);
                            } else {
                                EvidenceObj toHandleObj = new EvidenceObj();
                                toHandleObj.anySignId = this.api.currentSignatureObj.data_type;
                                this.api.evidenceObjs.add(toHandleObj);
                            }
                        } else if (this.api.currentSignatureObj.isSignTime) {
                            handlerEvidence.anySignDate = signDate;
                        }
                        // The whole evidence list is serialized each time, so the stored JSON
                        // covers every entry, not just this signature.
                        EvidenceJsonBean mEvidenceJsonBean = new EvidenceJsonBean(this.api.evidenceObjs);
                        JsonSerializer.getInstance();
                        String evidenceData = JsonSerializer.toJson(mEvidenceJsonBean, mEvidenceJsonBean.getClass());
                        try {
                            this.api.setData(17, evidenceData);
                        } catch (RuntimeException e2) {
                            throw e2;
                        } catch (Exception e2) {
                            // setData rethrows WrongDataTypeException without declaring it
                            e2.printStackTrace();
                        }
                    }
                }
            }
            // Called last, once the signature and the evidence data are in place.
            this.api.saveBufferIfReady();
        }
    }

    @Override
    public final void onDismiss() {
        this.api.inputDialog = null;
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
