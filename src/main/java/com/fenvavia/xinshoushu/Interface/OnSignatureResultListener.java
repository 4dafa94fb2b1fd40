package com.fenvavia.xinshoushu.Interface;

import android.graphics.Bitmap;

/**
 * Results of a SignatureAPI business: a confirmed signature (a copy of the stored bitmap), a
 * cancelled or dismissed input dialog, and the outcome of the background save and delete tasks.
 */
public interface OnSignatureResultListener {

    void onSignatureResult(int data_type, Bitmap signature);

    void onDialogCancel(int data_type);

    void onDialogDismiss(int data_type);

    void onBufferSaved(boolean success);

    void onDataDeleted(boolean success);
}
