package com.fenvavia.xinshoushu.Interface;

/**
 * Events of a signature input dialog. onConfirm comes alone; a cancel is followed by onDismiss
 * when the dialog closes.
 */
public interface DialogEventListener {

    void onConfirm();

    void onDismiss();

    void onCancel();
}
