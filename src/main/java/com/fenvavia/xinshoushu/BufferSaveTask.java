package com.fenvavia.xinshoushu;

/**
 * Saves the business session off the main thread and reports the outcome.
 */
final class BufferSaveTask implements Runnable {
    private final SignatureAPI api;

    BufferSaveTask(SignatureAPI api) {
        this.api = api;
    }

    @Override
    public void run() {
        boolean saved = api.saveBusinessSession();
        if (api.resultListener != null) {
            api.resultListener.onBufferSaved(saved);
        }
    }
}
