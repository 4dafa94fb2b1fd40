/*
 * Stops a MediaRecorder when it reports its duration or file-size limit. It then updates the
 * shared manager: it notifies the status listener with the media's Cid, dismisses any recording
 * dialog and clears the recording flag. If stop throws IllegalStateException the flag is still
 * cleared, so a new recording can start. Other events are ignored.
 */
package com.fenvavia.xinshoushu.hardware.media;

import android.media.MediaRecorder;

final class MediaInfoListener implements MediaRecorder.OnInfoListener {

	private MediaRecorderManager manager;
	private final MediaObj media;

	MediaInfoListener(MediaRecorderManager manager, MediaObj media) {
		this.manager = manager;
		this.media = media;
	}

	@Override
	public final void onInfo(MediaRecorder recorder, int event, int extra) {
		try {
			switch (event) {
				// Both limits stop the same way.
				case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED : // 录音时间超过预定值
				case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED : // 录音文件超过预定大小
					recorder.stop();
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
