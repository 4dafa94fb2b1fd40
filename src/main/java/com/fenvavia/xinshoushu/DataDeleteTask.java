package com.fenvavia.xinshoushu;

import com.fenvavia.xinshoushu.beans.DataObj;
import com.fenvavia.xinshoushu.beans.SignatureObj;

/**
 * Clears what was written for one data_type (the signature and its strokes, or the data text),
 * saves the session again when one is set, and reports whether the type was found and saved.
 */
final class DataDeleteTask implements Runnable {
    private final SignatureAPI api;
    private final int dataType;

    DataDeleteTask(SignatureAPI api, int dataType) {
        this.api = api;
        this.dataType = dataType;
    }

    @Override
    public void run() {
        boolean found = false;
        synchronized (api) {
            for (Object o : api.signatureObjs) {
                SignatureObj signatureObj = (SignatureObj) o;
                if (signatureObj.data_type == dataType) {
                    signatureObj.signature = null;
                    signatureObj.signature_b64 = null;
                    api.strokesByDataType.remove(dataType);
                    found = true;
                }
            }
            for (Object o : api.dataObjs) {
                DataObj dataObj = (DataObj) o;
                if (dataObj.data_type == dataType) {
                    dataObj.mData = null;
                    found = true;
                }
            }
        }
        boolean done = found && (!api.bufferPending || api.saveBusinessSession());
        if (api.resultListener != null) {
            api.resultListener.onDataDeleted(done);
        }
    }
}
