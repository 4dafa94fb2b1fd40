/*
 * Handles the duration and file-size limit events from a WavRecorder, passed in as an Object and
 * cast. On either event it stops the recorder, notifies the manager's status listener with the
 * media's Cid, dismisses any recording dialog and clears the recording flag. An
 * IllegalStateException from stop still clears the flag. Other ids are ignored.
 */
package com.fenvavia.xinshoushu.hardware.media;

import android.media.MediaRecorder;

final class RecorderEventListener implements RecorderEventCallback {
	private MediaRecorderManager manager;
	private final MediaObj media;

	RecorderEventListener(MediaRecorderManager manager, MediaObj media) {
		this.manager = manager;
		this.media = media;
	}

	@Override
	public final void onRecorderEvent(Object recorder, int id) {
		try {
			switch (id) {
				case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED : // 录音时间超过预定值
				case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED : // 录音文件超过预定大小
					((WavRecorder) recorder).stop();
					if (manager.statusListener != null) {
						manager.statusListener.onStopRecording(media.Cid);
					}
					if (manager.progressDialog != null) {
						manager.progressDialog.dismiss();
						manager.progressDialog = null;
					}
					manager.recording = false;
			}
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
			// 停止失败
			manager.recording = false;
		}
	}
}
