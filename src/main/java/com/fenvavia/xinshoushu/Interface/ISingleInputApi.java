package com.fenvavia.xinshoushu.Interface;

import android.graphics.Bitmap;

/**
 * A single-signature input. The built-in one is SingleSignatureDialog; a SignatureObj may carry
 * its own in customSignature.
 */
public interface ISingleInputApi {

    void setAnimation(int animationID);

    void showSignatureDialog();

    void setOnConfirmListener(DialogEventListener listener);

    /** The written signature at the signature size, or null when nothing was written. */
    Bitmap scaleSignature();
}
