package com.fenvavia.xinshoushu.beans;

import android.graphics.Bitmap;
import android.util.Base64;

import com.fenvavia.xinshoushu.Interface.ISingleInputApi;

import java.io.ByteArrayOutputStream;

/**
 * One signature of a business, by data_type: 20–29/200–299 are written once in the single
 * dialog, 30–39/300–399 copy the commitment text by hand in the mass dialog. Saved to the
 * business cache as JSON, so the bitmap and a custom input stay out of it (transient) and the
 * image travels as signature_b64.
 */
public class SignatureObj {
    public int data_type;
    /** Text shown above the single pad; the part [titleSpanFromOffset, titleSpanToOffset) is marked. */
    public String title;
    public int titleSpanFromOffset;
    public int titleSpanToOffset;
    /** Text the signer copies by hand in the mass dialog. */
    public String commitment;
    public transient Bitmap signature;
    /** PNG of the signature as Base64 (DEFAULT flags), for the cache and the datagram. */
    public String signature_b64;
    public boolean nessesary;
    /** When set, the confirm time goes into the evidence record of this signature. */
    public boolean isSignTime;
    public transient ISingleInputApi customSignature;

    private SignatureObj() {
    }

    public SignatureObj(int data_type, String commitment) {
        this.data_type = data_type;
        this.commitment = commitment;
    }

    public SignatureObj(int data_type, String title, int titleSpanFromOffset, int titleSpanToOffset) {
        this.data_type = data_type;
        this.title = title;
        this.titleSpanFromOffset = titleSpanFromOffset;
        this.titleSpanToOffset = titleSpanToOffset;
    }

    public void copyBitmapSigToB64() {
        if (signature == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        signature.compress(Bitmap.CompressFormat.PNG, 100, out);
        signature_b64 = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
