/*
 * Records audio or video through one shared manager into a file named after the media's Cid in the
 * app's media directory. startRecording uses a WavRecorder for the wav format and a MediaRecorder
 * wrapper for the others. It reuses the current recorder when it is the right kind and resets or
 * replaces it when not. Each start sets duration and size limits and installs a listener; when
 * either limit is hit, the listener stops the recorder and clears the same flag, callback and
 * dialog state that stopRecording handles. startRecording returns false while recording is true,
 * so only one recording runs at a time.
 */
package com.fenvavia.xinshoushu.hardware.media;

import android.content.Context;
import android.media.MediaRecorder;

import com.fenvavia.xinshoushu.Interface.RecordStatusListener;
import com.fenvavia.xinshoushu.hardware.camera.FileUtils;
import com.fenvavia.xinshoushu.pager.RecordingDialog;

/**
 * 声音和多媒体相关的管理器
 * 
 */
public class MediaRecorderManager {
	/**
	 * Created inside a block locked on the class, so concurrent first calls still get one
	 * instance.
	 */
	private static MediaRecorderManager instance;
	// 采集的最大的大小
	private static final int MAX_FILE_SIZE_BYTES = 2 * 1024 * 1024;
	// 当前录制器
	private Recorder recorder;

	private MediaObj currentMedia;
	/**
	 * Package-private so the limit listeners in this package can clear it when they stop the
	 * recorder.
	 */
	boolean recording = false;

	private boolean showDialog = false;

	RecordStatusListener statusListener;

	/**
	 * Shared with the limit listeners, which dismiss it and set it to null.
	 */
	RecordingDialog progressDialog;

	// 获得视频管理器
	public static MediaRecorderManager getInstance() {
		synchronized (MediaRecorderManager.class) {
			if (instance == null) {
				instance = new MediaRecorderManager();
			}
		}
		return instance;
	}

	private MediaRecorderManager() {

	}

	// 释放和清空
	private void releaseAndClear() {
		// The recorder is released before the listener is dropped, so no later event reaches the
		// old listener through this manager.
		releaseRecorder();
		statusListener = null;
	}

	// 释放所有记录
	private void releaseRecorder() {
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}
	}

	// 重置
	private void resetRecorder() {
		if (recorder != null) {
			recorder.reset();
		}
	}

	// 空操作
	private static void noOp() {
	}

	// 设置要监听的事件
	public final void setStatusListener(RecordStatusListener statusListener) {
		this.statusListener = statusListener;
	}

	/**
	 * 开始录音，支持Mperg4和3GP的录制，支持wav录制
	 * 
	 * @param context
	 * @param mediaObj
	 * @return
	 */
	public final boolean startRecording(Context context, MediaObj mediaObj) {

		if (recording) { // 已在录制中
			return false;
		}

		String mediaFormat = mediaObj.getMediaFormat();
		// Maps wav to 2 and every other format to 1, so default matches no value produced here.
		switch (mediaFormat.equals(MediaObj.MEDIA_FORMAT_WAV) ? 2 : 1) {
			case 1 :
				return startMediaRecorder(context, mediaObj);
			case 2 :
				return startWavRecording(context, mediaObj);
			default :
				return false;
		}
	}

	/**
	 * 停止录音
	 * 
	 * @return 停止成功为true
	 */
	private boolean stopRecording() {
		// Returns false when no recorder exists, and recording keeps its value.
		if (recorder == null) {
			return false;
		}
		try {
			recorder.stop();
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception ex) {
			new StringBuilder("Exception stopping MediaRecorder: ")
					.append(ex.getMessage());
			return false;
		}
		if (statusListener != null) {
			// Reports the Cid saved by the start call that began this recording.
			statusListener.onStopRecording(currentMedia.Cid);
		}
		recording = false;
		return true;
	}

	// 通过MediaRecorder订阅事件和接收回调
	private boolean startMediaRecorder(Context context, final MediaObj mediaObj) {
		int sourceType = -1;
		// Creates a wrapper when there is no recorder, resets and replaces a recorder of another
		// kind, or resets and reuses an existing wrapper.
		if (recorder == null) {
			recorder = new MediaRecorderWrapper();
		} else if (!(recorder instanceof MediaRecorderWrapper)) {
			recorder.reset();
			recorder = new MediaRecorderWrapper();
		} else {
			recorder.reset();
		}
		MediaRecorderWrapper wrapper = (MediaRecorderWrapper) recorder;
		wrapper.setOnInfoListener(new MediaInfoListener(this, mediaObj));
		String mediaType = mediaObj.getMediaType();
		String mediaFormat = mediaObj.getMediaFormat();
		if (mediaType.equals(MediaObj.MEDIA_TYPE_AUDIO)) {
			wrapper.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			if (mediaFormat.equals(MediaObj.MEDIA_FORMAT_3GP)) {
				wrapper.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			} else if (mediaFormat.equals(MediaObj.MEDIA_FORMAT_MPEG4)) {
				wrapper.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			} else { // 对于其他做法
				return false;
			}
			// AMR_NB is the audio encoder for both the 3gp and mpeg4 containers.
			wrapper.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			sourceType = 0;
		} else if (mediaType.equals(MediaObj.MEDIA_TYPE_VIDEO)) {
			wrapper.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			wrapper.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			// For video the recorder is prepared below, but start is called only for audio, while
			// recording is still set true.
			sourceType = 1;
		} else {
			return false;
		}
		// The file name is the Cid appended to the media directory string, with no extension.
		wrapper.setOutputFile(FileUtils.getMediaDirectory(context) + mediaObj.Cid);
		// Converts seconds to milliseconds, for example 10 becomes 10000.
		wrapper.setMaxDuration(mediaObj.getMaxDuration() * 1000);
		wrapper.setMaxFileSize(MAX_FILE_SIZE_BYTES);

		try {
			wrapper.prepare();
		} catch (Exception e) {
			new StringBuilder("IllegalStateException preparing MediaRecorder: ").append(e.getMessage());
			// A failed prepare releases the recorder, so the next start builds a new one.
			releaseRecorder();
			return false;
		}
		if (sourceType == 0) {// 音频
			if (showDialog) {
				showProgressDialog(context);
			}
			wrapper.start();
		}
		if (statusListener != null) {
			statusListener.onStartRecording(mediaObj.Cid);
		}
		// Kept so stopRecording can report the same Cid.
		currentMedia = mediaObj;
		recording = true;
		return true;
	}

	// 开始进行Wav录制
	private boolean startWavRecording(Context context, final MediaObj mediaObj) {
		if (recorder == null) { // 为空且无法创建新的实例
			// create can return null, and then nothing is recorded.
			recorder = WavRecorder.create(false);
			if (recorder == null) {
				return false;
			}
		} else if (!(recorder instanceof WavRecorder)) { // 当前不是WAV录制实例
			recorder.reset();
			recorder = WavRecorder.create(false);
			if (recorder == null) { // 实例还是为空
				return false;
			}
		} else {
			recorder.reset();
		}
		WavRecorder wavRecorder = (WavRecorder) recorder;
		wavRecorder.setEventListener(new RecorderEventListener(this, mediaObj));
		String mediaType = mediaObj.getMediaType();
		// This check runs after the recorder is reset and the listener is set, so a rejected video
		// request still leaves a fresh WavRecorder in place.
		if (!mediaType.equals(MediaObj.MEDIA_TYPE_AUDIO)) { // 仅支持音频
			return false;
		}
		// 设置对应的输出文件
		wavRecorder.setOutputFile(FileUtils.getMediaDirectory(context)
				+ mediaObj.Cid);
		wavRecorder.setMaxDuration(mediaObj.getMaxDuration() * 1000);
		wavRecorder.setMaxFileSize(MAX_FILE_SIZE_BYTES);
		try {
			wavRecorder.prepare();
		} catch (Exception e) {
			new StringBuilder("IllegalStateException preparing MediaRecorder: ").append(e.getMessage());
			releaseRecorder();
			return false;
		}

		if (showDialog) {
			showProgressDialog(context);
		}
		wavRecorder.start();

		if (statusListener != null) {
			statusListener.onStartRecording(mediaObj.Cid);
		}
		currentMedia = mediaObj;
		recording = true;
		return true;
	}

	public final void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	private void showProgressDialog(Context context) {
		// Any earlier dialog is dismissed first so only one shows at a time.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// The dialog is handed the current recorder.
		progressDialog = new RecordingDialog(context, recorder);
		progressDialog.show();

	}
}
