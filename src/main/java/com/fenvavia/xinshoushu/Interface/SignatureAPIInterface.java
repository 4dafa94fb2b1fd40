/*
 * Methods that register data slots or signatures declare WrongDataTypeException, and
 * addSignatureObj taking a SignatureObj can also throw BadFormatException. getUploadDataGram
 * declares SignatureNotGeneratedException. The other methods declare no checked exception.
 */
package com.fenvavia.xinshoushu.Interface;

import android.graphics.Bitmap;

import com.fenvavia.xinshoushu.beans.DataObj;
import com.fenvavia.xinshoushu.beans.SignatureObj;
import com.fenvavia.xinshoushu.exceptions.BadFormatException;
import com.fenvavia.xinshoushu.exceptions.SignatureNotGeneratedException;
import com.fenvavia.xinshoushu.exceptions.WrongDataTypeException;

import java.util.ArrayList;

public interface SignatureAPIInterface {

    void addDataObj(DataObj dataObj) throws WrongDataTypeException;

    void addSignatureObj(int data_type, String hint) throws WrongDataTypeException;

    void addSignatureObj(int data_type, String hint, int height, int backgrounColor) throws WrongDataTypeException;

    /**
     * The only overload that takes a whole SignatureObj, and the only one that also declares
     * BadFormatException.
     */
    void addSignatureObj(SignatureObj signatureObj) throws BadFormatException, WrongDataTypeException;

    void commit();

    boolean deleteBusinessSession(String businessSessionID);

    boolean deleteBusinessSessionByDays(int days);

    boolean deleteBusinessSessionWithSub(String businessName);

    /**
     * Returns nothing; per OnSignatureResultListener, the delete's outcome reaches the listener as
     * onDataDeleted.
     */
    void deleteData(int data_type);

    Bitmap getSignatureBitmap(int data_type);

    /**
     * Raw ArrayList, so callers must cast each element themselves.
     */
    ArrayList getSignatureIDs();

    String getUploadDataGram() throws SignatureNotGeneratedException;

    boolean hasBufferedRecord(String sessionID);

    boolean isReadyToUpload();

    void reset();

    boolean restoreBusiness(String businessSessionID, String accessKey);

    void setBusinessSessionID(String sessionID, String sessionKey);

    void setData(int data_type, Object obj);

    void setDialogAnimation(int animationID);

    /**
     * This listener receives signature results, dialog cancels and dismisses, and the save and
     * delete outcomes.
     */
    void setOnSignatureResultListener(OnSignatureResultListener resultListener);

    void setPenColor(int color);

    void setTID(String tid);

    void showInputDialog(int data_type);

    void showMassInputDialog(int data_type);

    void showSingleInputDialog(int data_type);
}
