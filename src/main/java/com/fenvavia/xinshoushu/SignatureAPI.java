/*
 * Coordinates a signing session. Callers first register data and signature slots, then commit,
 * then open signature dialogs or start photo and audio evidence capture, and finally build an
 * upload datagram. State lives in SignatureObj and DataObj lists keyed by data_type, together with
 * the committed and dialogShowing flags. Adds are allowed only before commit, and capture only
 * after it. The dialog and evidence callbacks in this package update currentSignatureObj and the
 * flags directly. A session can be saved to BusinessCacheStore and restored from it, with
 * signature records encrypted under the session key.
 */
package com.fenvavia.xinshoushu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.SparseArray;

import com.fenvavia.xinshoushu.Interface.ISingleInputApi;
import com.fenvavia.xinshoushu.Interface.OnSignatureResultListener;
import com.fenvavia.xinshoushu.Interface.RecordStatusListener;
import com.fenvavia.xinshoushu.Interface.SignatureAPIInterface;
import com.fenvavia.xinshoushu.beans.ApiConfigExtras;
import com.fenvavia.xinshoushu.beans.DataObj;
import com.fenvavia.xinshoushu.beans.DeviceInfo;
import com.fenvavia.xinshoushu.beans.MassSignatureDialog;
import com.fenvavia.xinshoushu.beans.SignatureObj;
import com.fenvavia.xinshoushu.beans.SingleSignatureDialog;
import com.fenvavia.xinshoushu.cache.BusinessCacheStore;
import com.fenvavia.xinshoushu.config.ActivityAllowList;
import com.fenvavia.xinshoushu.config.ConfigManager;
import com.fenvavia.xinshoushu.config.PermissionAllowList;
import com.fenvavia.xinshoushu.exceptions.ApiNotInitializedException;
import com.fenvavia.xinshoushu.exceptions.BadFormatException;
import com.fenvavia.xinshoushu.exceptions.SignatureNotGeneratedException;
import com.fenvavia.xinshoushu.exceptions.WrongContextIdException;
import com.fenvavia.xinshoushu.exceptions.WrongDataTypeException;
import com.fenvavia.xinshoushu.hardware.camera.CameraActivity;
import com.fenvavia.xinshoushu.hardware.camera.CameraLauncher;
import com.fenvavia.xinshoushu.hardware.camera.CameraManager;
import com.fenvavia.xinshoushu.hardware.camera.PhotoObj;
import com.fenvavia.xinshoushu.hardware.media.MediaObj;
import com.fenvavia.xinshoushu.hardware.media.MediaRecorderManager;
import com.fenvavia.xinshoushu.pager.SignatureStroke;
import com.fenvavia.xinshoushu.utils.EncryptEngine;
import com.fenvavia.xinshoushu.utils.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;

public class SignatureAPI implements SignatureAPIInterface {
    /**
     * Keys passed to ConfigManager.getFlexablePxSize to get the signature width and height in
     * pixels that every dialog receives.
     */
    private static final int SIGNATURE_WIDTH_KEY = 164;
    private static final int SIGNATURE_HEIGHT_KEY = 41;

    /**
     * Replaced through setContext, which also forwards it to ConfigManager; takePictureEvidence
     * needs it to be an Activity.
     */
    Context context;
    private MediaRecorderManager mediaRecorder;
    ConfigManager configManager;
    private DeviceInfo deviceInfo;

    /**
     * Non-null only while a mass dialog is open; MassDialogCallback reads it on confirm and sets
     * it back to null.
     */
    MassSignatureDialog massInputDialog;
    /**
     * Either the slot's customSignature or a new SingleSignatureDialog; SingleDialogCallback nulls
     * it on confirm and dismiss.
     */
    ISingleInputApi inputDialog;
    RecordStatusListener recordStatusListener;

    private MediaObj mediaObj;
    OnSignatureResultListener resultListener;

    /**
     * Slot picked by the last show or evidence call; the callbacks write their result into
     * whatever this points to when they fire.
     */
    SignatureObj currentSignatureObj;
    boolean mediaRecording = false;

    /**
     * Evidence entries read and extended by SingleDialogCallback; reset and restoreBusiness do not
     * clear this list.
     */
    ArrayList evidenceObjs = new ArrayList();

    /**
     * The add methods keep at most one entry per data_type, replacing an existing entry in place
     * rather than appending a second one.
     */
    ArrayList signatureObjs = new ArrayList();
    ArrayList dataObjs = new ArrayList();

    /**
     * Blocks a second dialog or camera launch. It is set when one opens and cleared by the dialog
     * callbacks.
     */
    boolean dialogShowing = false;
    /**
     * Set by setBusinessSessionID; while true, saveBufferIfReady starts a background save after
     * each confirmed signature.
     */
    boolean bufferPending = false;
    /**
     * Separates setup, where adds are allowed, from capture, where dialogs and evidence are
     * allowed. Set by commit or a successful restore, and cleared by reset.
     */
    private boolean committed = false;
    /**
     * Comes from the config and can be overwritten by setTID or restoreBusiness; it is passed to
     * the datagram and saved with the session.
     */
    private String tid;

    /**
     * Set together by setBusinessSessionID; the key's bytes encrypt the saved signature records.
     */
    private String businessSessionId;
    private String businessSessionKey;

    /**
     * Applied to each dialog as it is built; 0 until setDialogAnimation is called.
     */
    private int dialogAnimation = 0;

    /**
     * Stroke arrays from confirmed mass dialogs, keyed by data_type and passed back into the next
     * mass dialog of that type.
     */
    SparseArray strokesByDataType = new SparseArray();


    /**
     * Computed once in the constructor from the config and reused for every dialog.
     */
    private int signatureWidth;
    private int signatureHeight;

    /**
     * Reads TID, signature size and the permission and activity allow lists from the config at the
     * given path. It then registers a default DataObj of type 17; if the config does not accept
     * that type, the exception is only printed.
     */
    public SignatureAPI(Context context, String configFilePath) {
        super();
        this.context = context;
        this.deviceInfo = DeviceInfo.getDeviceInfo(context);
        this.configManager = ConfigManager.getInstance(context, configFilePath);
        this.tid = this.configManager.getTID();
        this.signatureWidth = this.configManager.getFlexablePxSize(SIGNATURE_WIDTH_KEY);
        this.signatureHeight = this.configManager.getFlexablePxSize(SIGNATURE_HEIGHT_KEY);
        PermissionAllowList.setUnsupportedPermissions(this.configManager.getUnsupportedPermissions());
        ActivityAllowList.setActivityList(this.configManager.getUndeclaredActivities());
        try {
            addDataObj(new DataObj(17));
        } catch (WrongDataTypeException e) {
            e.printStackTrace();
        }
        if (this.mediaRecorder == null) {
            this.mediaRecorder = MediaRecorderManager.getInstance();
        }
    }

    /**
     * Called by the dialog callbacks after a confirm. With a session set, BufferSaveTask runs on a
     * new thread; otherwise the listener immediately gets onBufferSaved(false).
     */
    void saveBufferIfReady() {
        if (this.bufferPending) {
            new Thread(new BufferSaveTask(this)).start();
        } else if (this.resultListener != null) {
            this.resultListener.onBufferSaved(false);
        }
    }

    /**
     * Rewrites the whole session in the cache. The old session is deleted first so appended
     * records do not add to earlier ones. Signatures are encrypted with the session key, while
     * data objects and config extras are stored as plain JSON. The success tag is written last,
     * and is true only if every step passed.
     */
    final boolean saveBusinessSession() {
        BusinessCacheStore businessCacheStore = BusinessCacheStore.getInstance(this.context);
        // Taken before anything is written, and stored as startCacheData in the variables record.
        String startCacheData = Util.getSystemTime();
        int i;
        try {
            Gson gson = new Gson();
            businessCacheStore.deleteSession(this.businessSessionId);
            for (i = 0; i < this.signatureObjs.size(); i++) {
                SignatureObj signObj = (SignatureObj) this.signatureObjs.get(i);
                if (signObj.signature != null) {
                    signObj.copyBitmapSigToB64();
                }
                // A null businessSessionKey throws here; the catch turns that into a false result
                // and a false success tag.
                businessCacheStore.appendRecord(this.businessSessionId + "_signature", EncryptEngine.bjcaEncrypt(gson.toJson(signObj).getBytes(), this.businessSessionKey.getBytes()));
            }
            for (i = 0; i < this.dataObjs.size(); i++) {
                businessCacheStore.appendRecord(this.businessSessionId + "_extras", gson.toJson(this.dataObjs.get(i)).getBytes());
            }
            ApiConfigExtras mApiConfigExtras = new ApiConfigExtras();
            mApiConfigExtras.TID = this.tid;
            mApiConfigExtras.penColor = this.configManager.getPenColor();
            mApiConfigExtras.startCacheData = startCacheData;
            businessCacheStore.appendRecord(this.businessSessionId + "_variables", gson.toJson(mApiConfigExtras).getBytes());
            businessCacheStore.setSuccessTag(this.businessSessionId, true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            businessCacheStore.setSuccessTag(this.businessSessionId, false);
            return false;
        }
    }

    /**
     * Used by reset to put back the same default data object the constructor adds.
     */
    private void addDefaultDataObj() {
        try {
            addDataObj(new DataObj(17));
        } catch (WrongDataTypeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addDataObj(DataObj dataObj) throws WrongDataTypeException {
        if (committed) {
            throw new RuntimeException("api is already initialized. call after reset()");
        }
        if (this.configManager.isDataInput(dataObj.data_type)) {
            int i;
            for (i = 0; i < this.dataObjs.size(); i++) {
                if (((DataObj) this.dataObjs.get(i)).data_type == dataObj.data_type) {
                    this.dataObjs.set(i, dataObj);
                    return;
                }
            }
            this.dataObjs.add(dataObj);
            return;
        }
        throw new WrongDataTypeException("data_type:" + dataObj.data_type + " not supported");
    }

    @Override
    public void addSignatureObj(int data_type, String hint) throws WrongDataTypeException {
        if (committed) {
            throw new RuntimeException("api is already initialized. call after reset()");
        }
        if (this.configManager.isMassInput(data_type)) {
            int i;
            for (i = 0; i < this.signatureObjs.size(); i++) {
                if (((SignatureObj) this.signatureObjs.get(i)).data_type == data_type) {
                    this.signatureObjs.set(i, new SignatureObj(data_type, hint));
                    return;
                }
            }
            this.signatureObjs.add(new SignatureObj(data_type, hint));
            return;
        }
        throw new WrongDataTypeException("data_type:" + data_type + " not supported");
    }

    @Override
    public void addSignatureObj(int data_type, String hint, int height, int backgrounColor) throws WrongDataTypeException {
        if (committed) {
            throw new RuntimeException("api is already initialized. call after reset()");
        }
        if (this.configManager.isSingleInput(data_type)) {
            int i;
            for (i = 0; i < this.signatureObjs.size(); i++) {
                if (((SignatureObj) this.signatureObjs.get(i)).data_type == data_type) {
                    this.signatureObjs.set(i, new SignatureObj(data_type, hint, height, backgrounColor));
                    return;
                }
            }
            this.signatureObjs.add(new SignatureObj(data_type, hint, height, backgrounColor));
            return;
        }
        throw new WrongDataTypeException("data_type:" + data_type + " not supported");
    }

    @Override
    public void addSignatureObj(SignatureObj signatureObj) throws BadFormatException, WrongDataTypeException {
        if (committed) {
            throw new RuntimeException("api is already initialized. call after reset()");
        } else if (this.configManager == null || !this.configManager.isSignDataType(signatureObj.data_type)) {
            throw new WrongDataTypeException(String.format("obj.data_type=%d is illigal, expect value ∈ [20,39] U [200,399]", signatureObj.data_type));
        } else if (!this.configManager.isSingleInput(signatureObj.data_type) && signatureObj.commitment == null) {
            throw new BadFormatException("could not add multi-sign object, please set commitment first.");
        } else {
            int i;
            for (i = 0; i < this.signatureObjs.size(); i++) {
                if (((SignatureObj) this.signatureObjs.get(i)).data_type == signatureObj.data_type) {
                    this.signatureObjs.set(i, signatureObj);
                    return;
                }
            }
            this.signatureObjs.add(signatureObj);
        }
    }

    @Override
    public void commit() {
        this.committed = true;
    }

    @Override
    public boolean deleteBusinessSession(String BusinessSessionID) {
        if (BusinessSessionID == null) {
            return false;
        }
        return BusinessCacheStore.getInstance(this.context).deleteSession(BusinessSessionID);
    }

    @Override
    public boolean deleteBusinessSessionByDays(int days) {
        return (days <= 0 || days > 2147483646) ? false : BusinessCacheStore.getInstance(this.context).deleteSessionsByDays(days);
    }

    @Override
    public boolean deleteBusinessSessionWithSub(String businessName) {
        if (businessName == null) {
            return false;
        }
        return BusinessCacheStore.getInstance(this.context).deleteSessionWithSub(businessName);
    }

    @Override
    public void deleteData(int data_type) {
        if (!this.committed) {
            if (this.resultListener != null) {
                this.resultListener.onDataDeleted(false);
            }
            return;
        }
        new Thread(new DataDeleteTask(this, data_type)).start();
    }

    /**
     * Returns data objects with data_type from 50 to 59 in list order; types 49 and 60 fall
     * outside the strict bounds.
     */
    public ArrayList getAttachmentIDs() {
        ArrayList<DataObj> attachments = new ArrayList();
        Iterator it = this.dataObjs.iterator();
        while (it.hasNext()) {
            DataObj dataObj = (DataObj) it.next();
            if (dataObj.data_type > 49 && dataObj.data_type < 60) {
                attachments.add(dataObj);
            }
        }
        return attachments;
    }

    @Override
    public Bitmap getSignatureBitmap(int data_type) {
        Bitmap bmp = null;
        Iterator it = this.signatureObjs.iterator();
        while (it.hasNext()) {
            SignatureObj sign = (SignatureObj) it.next();
            if (sign.data_type == data_type) {
                byte[] sigB64;
                if (sign.signature == null) {
                    if (sign.signature_b64 == null) {
                        bmp = null;
                    } else {
                        sigB64 = Base64.decode(sign.signature_b64, Base64.DEFAULT);
                        bmp = BitmapFactory.decodeByteArray(sigB64, 0, sigB64.length);
                    }
                } else {
                    bmp = sign.signature.copy(Bitmap.Config.ARGB_8888, false);
                }
                return bmp;
            }
        }
        return null;
    }

    @Override
    public ArrayList getSignatureIDs() {
        return (ArrayList) this.signatureObjs.clone();
    }

    @Override
    public String getUploadDataGram() throws SignatureNotGeneratedException {
        Iterator it = this.signatureObjs.iterator();
        while (it.hasNext()) {
            SignatureObj obj = (SignatureObj) it.next();
            if (obj.signature == null && obj.signature_b64 == null && obj.nessesary) {
                throw new SignatureNotGeneratedException("signature not generated in SignatureObj : data_type=" + obj.data_type);
            }
        }
        it = this.dataObjs.iterator();
        while (it.hasNext()) {
            DataObj dataObj = (DataObj) it.next();
            if (dataObj.mData == null && dataObj.nessesary) {
                throw new SignatureNotGeneratedException("please attach " + dataObj.name);
            }
        }
        return Util.getUploadDataGram(this.context, this.configManager, this.signatureObjs, this.dataObjs, this.tid, this.deviceInfo);
    }

    @Override
    public boolean hasBufferedRecord(String sessionID) {
        return BusinessCacheStore.getInstance(this.context).hasRecord(sessionID);
    }

    @Override
    public boolean isReadyToUpload() {
        Iterator it = this.signatureObjs.iterator();
        while (it.hasNext()) {
            SignatureObj obj = (SignatureObj) it.next();
            if (obj.signature == null && obj.signature_b64 == null && obj.nessesary) {
                return false;
            }
        }
        it = this.dataObjs.iterator();
        while (it.hasNext()) {
            DataObj dataObj = (DataObj) it.next();
            if (dataObj.mData == null && dataObj.nessesary) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void reset() {
        this.committed = false;
        this.dataObjs.clear();
        this.signatureObjs.clear();
        this.strokesByDataType.clear();
        this.currentSignatureObj = null;
        this.configManager.setBitmapBuffer(null);
        this.configManager.setHintSerial(null);
        this.businessSessionId = null;
        this.businessSessionKey = null;
        this.bufferPending = false;
        // Must come after committed is cleared, because addDataObj throws while committed.
        addDefaultDataObj();
    }

    @Override
    public boolean restoreBusiness(String businessSessionID, String accessKey) {
        boolean success = false;
        try {
            if (businessSessionID == null || accessKey == null) {
                return false;
            }
            BusinessCacheStore businessCacheStore = BusinessCacheStore.getInstance(this.context);
            Gson gson = new Gson();
            byte[] state = businessCacheStore.getRecord(businessSessionID + "_success_tag");
            // A missing tag, or any content other than the exact string "1", rejects the session.
            success = state != null && new String(state).equals("1");
            if (!success) {
                success = false;
            } else {
                byte[][] signatureStrings = businessCacheStore.getRecords(businessSessionID + "_signature");
                // The default data object is not re-added, so only what was saved comes back.
                this.signatureObjs.clear();
                this.dataObjs.clear();
                this.strokesByDataType.clear();
                this.currentSignatureObj = null;
                this.configManager.setBitmapBuffer(null);
                this.configManager.setHintSerial(null);
                if (signatureStrings != null) {
                    for (int i = 0; i < signatureStrings.length; i++) {
                        // Decrypts with accessKey's bytes, just as saveBusinessSession encrypted
                        // with businessSessionKey's bytes.
                        String deSignatureString = new String(EncryptEngine.bjcaDecrypt(signatureStrings[i], accessKey.getBytes()));
                        this.signatureObjs.add((SignatureObj) gson.fromJson(deSignatureString, SignatureObj.class));
                    }
                }
                byte[][] dataDatas = businessCacheStore.getRecords(businessSessionID + "_extras");
                if (dataDatas != null) {
                    for (int i = 0; i < dataDatas.length; i++) {
                        String deDataDatas = new String(dataDatas[i]);
                        this.dataObjs.add((DataObj) gson.fromJson(deDataDatas, DataObj.class));
                    }
                }
                byte[][] variableDatas = businessCacheStore.getRecords(businessSessionID + "_variables");
                if (variableDatas != null) {
                    // Only the first variables record is read; saveBusinessSession writes one per
                    // save after deleting the old session.
                    ApiConfigExtras mExtras = (ApiConfigExtras) gson.fromJson(new String(variableDatas[0]), ApiConfigExtras.class);
                    this.tid = mExtras.TID;
                    this.configManager.setPenColor(mExtras.penColor);
                }
                // Restored sessions go straight to the capture phase; businessSessionId and
                // bufferPending are not changed here.
                this.committed = true;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    @Override
    public void setBusinessSessionID(String sessionID, String sessionKey) {
        // If either value is null, the call is ignored and bufferPending keeps its old value.
        if (sessionID != null && sessionKey != null) {
            this.businessSessionId = sessionID;
            this.businessSessionKey = sessionKey;
            this.bufferPending = true;
        }
    }

    public void setContext(Context context) {
        // A null context is ignored, so the API and the config keep the previous one.
        if (context != null) {
            this.context = context;
            this.configManager.setContext(context);
        }
    }

    @Override
    public void setData(int data_type, Object obj) {
        try {
            Iterator it;
            if (!(obj instanceof Bitmap) || !this.configManager.isMassInput(data_type)) {
                if (obj instanceof String) {
                    Iterator dataIt = this.dataObjs.iterator();
                    while (dataIt.hasNext()) {
                        DataObj dataObj = (DataObj) dataIt.next();
                        if (dataObj.data_type == data_type) {
                            dataObj.mData = (String) obj;
                            return;
                        }
                    }
                    throw new WrongDataTypeException("data type not found in config:" + data_type);
                }
                throw new WrongDataTypeException("data class:" + (obj == null ? "null" : obj.getClass().toString() + ",not supported."));
            } else {
                it = this.signatureObjs.iterator();
                while (it.hasNext()) {
                    SignatureObj obj_temp = (SignatureObj) it.next();
                    if (obj_temp.data_type == data_type) {
                        if (obj instanceof Bitmap) {
                            obj_temp.signature = (Bitmap) obj;
                            return;
                        } else if (obj instanceof String) {
                            obj_temp.signature_b64 = (String) obj;
                            return;
                        } else {
                            return;
                        }
                    }
                }
                throw new WrongDataTypeException("data type not found in config:" + data_type);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void setDialogAnimation(int animationID) {
        this.dialogAnimation = animationID;
    }

    @Override
    public void setOnSignatureResultListener(OnSignatureResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void setPenColor(int color) {
        this.configManager.setPenColor(color);
    }

    public void setRecordStatusListener(RecordStatusListener recordStatusListener) {
        this.recordStatusListener = recordStatusListener;
    }

    @Override
    public void setTID(String tid) {
        this.tid = tid;
    }

    @Override
    public synchronized void showInputDialog(int data_type) {
        if (this.configManager.isMassInput(data_type)) {
            showMassInputDialog(data_type);
        } else if (this.configManager.isSingleInput(data_type)) {
            showSingleInputDialog(data_type);
        }
    }

    @Override
    public synchronized void showMassInputDialog(int data_type) {
        try {
            if (!this.committed) {
                throw new ApiNotInitializedException("call commit() first");
            } else if (!this.dialogShowing) {
                this.currentSignatureObj = null;
                Iterator it = this.signatureObjs.iterator();
                while (it.hasNext()) {
                    SignatureObj handlerSign = (SignatureObj) it.next();
                    if (handlerSign.data_type == data_type) {
                        this.currentSignatureObj = handlerSign;
                        break;
                    }
                }
                if (this.currentSignatureObj == null) {
                    throw new WrongDataTypeException("data_type:" + data_type + " not found");
                }
                this.massInputDialog = new MassSignatureDialog(this.context, this.currentSignatureObj, this.configManager, (SignatureStroke[]) this.strokesByDataType.get(data_type), this.signatureWidth, this.signatureHeight);
                this.massInputDialog.setAnimation(this.dialogAnimation);
                this.massInputDialog.show();
                // The listener is attached after show(), and dialogShowing is set last, so an
                // exception above leaves it false.
                this.massInputDialog.setDialogEventListener(new MassDialogCallback(this));
                this.dialogShowing = true;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public synchronized void showSingleInputDialog(int data_type) {
        try {
            if (!this.committed) {
                throw new ApiNotInitializedException("call commit() first");
            } else if (!this.dialogShowing) {
                this.currentSignatureObj = null;
                Iterator it = this.signatureObjs.iterator();
                while (it.hasNext()) {
                    SignatureObj handlerSign = (SignatureObj) it.next();
                    if (handlerSign.data_type == data_type) {
                        this.currentSignatureObj = handlerSign;
                        break;
                    }
                }
                if (this.currentSignatureObj == null) {
                    throw new WrongDataTypeException("data_type:" + data_type + " not found");
                }
                if (this.currentSignatureObj.customSignature != null) {
                    this.inputDialog = this.currentSignatureObj.customSignature;
                } else {
                    this.inputDialog = new SingleSignatureDialog(this.context, this.currentSignatureObj, this.configManager, this.signatureWidth, this.signatureHeight);
                }
                this.inputDialog.setAnimation(this.dialogAnimation);
                this.inputDialog.showSignatureDialog();
                this.inputDialog.setOnConfirmListener(new SingleDialogCallback(this));
                this.dialogShowing = true;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Needs commit and RECORD_AUDIO in the allow list, and returns false while recording or while
     * a dialog shows. context_id is matched against signature data_types and becomes
     * currentSignatureObj. MediaEvidenceCallback receives recorder status, and a MediaObj for the
     * slot's type is made when none is given.
     */
    public boolean startMediaRecordingEvidence(int context_id, MediaObj mediaObj, boolean mpegHighRatio, boolean voImg, boolean alarm) throws ApiNotInitializedException, BadFormatException, WrongContextIdException {
        if (this.committed) {
            if (!PermissionAllowList.isAllowed("android.permission.RECORD_AUDIO")) {
                throw new BadFormatException("Permission denied, please add android.permission.RECORD_AUDIO in AndroidManifest.xml.");
            }
            Iterator it;
            if (!this.mediaRecording && !this.dialogShowing) {
                this.currentSignatureObj = null;
                it = this.signatureObjs.iterator();
                while (it.hasNext()) {
                    SignatureObj sigObj = (SignatureObj) it.next();
                    if (sigObj.data_type == context_id) {
                        this.currentSignatureObj = sigObj;
                        break;
                    }
                }
                if (this.currentSignatureObj != null) {
                    this.mediaRecorder.setStatusListener(new MediaEvidenceCallback(this, context_id, alarm));
                    if (mediaObj != null) {
                        this.mediaObj = mediaObj;
                    } else {
                        this.mediaObj = new MediaObj(this.currentSignatureObj.data_type, false);
                    }
                    this.mediaRecorder.setShowDialog(voImg);
                    this.mediaRecorder.startRecording(this.context, this.mediaObj);
                    this.mediaRecording = true;
                    return true;
                }
                throw new WrongContextIdException("context_id: " + context_id + " not found, please check if addSignatureObj is correctly called.");
            }
            return false;
        }
        throw new ApiNotInitializedException("call commit() first.");
    }

    /**
     * Needs commit, no open dialog, an Activity context, CAMERA in the allow list and
     * CameraActivity among declared activities, checked in that order. The matching slot becomes
     * current, and CameraEvidenceCallback is registered before launch. dialogShowing is set so no
     * dialog opens while the camera is up.
     */
    public boolean takePictureEvidence(int context_id, PhotoObj mPhotoObj, boolean captureCamera, boolean marked) throws ApiNotInitializedException, BadFormatException, WrongContextIdException {
        if (!this.committed) {
            throw new ApiNotInitializedException("call commit() first.");
        } else if (this.dialogShowing) {
            return false;
        } else {
            if (this.context instanceof Activity) {
                if (!PermissionAllowList.isAllowed("android.permission.CAMERA")) {
                    throw new BadFormatException("Permission denied, please add android.permission.CAMERA in AndroidManifest.xml.");
                } else if (!ActivityAllowList.isAllowed(CameraActivity.class.getName())) {
                    throw new BadFormatException(String.format("CameraActivity not found, please add <activity>%s</activity> in AndroidManifest.xml.", CameraActivity.class.getName()));
                } else {
                    SignatureObj handlerSign;
                    this.currentSignatureObj = null;
                    Iterator it = this.signatureObjs.iterator();
                    while (it.hasNext()) {
                        handlerSign = (SignatureObj) it.next();
                        if (handlerSign.data_type == context_id) {
                            this.currentSignatureObj = handlerSign;
                            break;
                        }
                    }
                    if (this.currentSignatureObj != null) {
                        CameraEvidenceCallback cameraCallback = new CameraEvidenceCallback(this, marked, context_id, mPhotoObj);
                        CameraLauncher launcher = CameraLauncher.getInstance(this.context);
                        CameraManager.getInstance().setCallback(cameraCallback);
                        launcher.launchCamera((Activity) this.context, this.currentSignatureObj.data_type);
                        this.dialogShowing = true;
                        return true;
                    }
                    throw new WrongContextIdException("context_id: " + context_id + " not found, please check if addSignatureObj is correctly called.");
                }
            }
            // Reached only when the context is not an Activity.
            throw new BadFormatException("Context is not instance of Activity, can not take picture.");
        }
    }

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast is unchecked and the original throwable propagates
        // unchanged.
        throw (T) thrown;
    }
}
