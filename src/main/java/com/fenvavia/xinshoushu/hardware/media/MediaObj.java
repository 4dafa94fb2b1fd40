/*
 * Holds the settings for one recording: media type (audio or video), container format (mpeg4, 3gp
 * or wav), maximum duration in seconds, and the control id Cid used to match callbacks and output
 * files. The type and format setters accept only the listed constants and return false otherwise,
 * keeping the previous value. setMaxDuration silently ignores values outside 1 to 50. Defaults are
 * audio, mpeg4 and 10 seconds. The recording manager reads these through the getters when it sets
 * up a recorder.
 */
package com.fenvavia.xinshoushu.hardware.media;

import android.content.Context;
import android.util.Base64;

import com.fenvavia.xinshoushu.hardware.camera.FileUtils;

public class MediaObj {
	// 媒体初始状态
	private static int STATE_READY = 1;
	// 媒体正在工作
	private static int STATE_RECORDING = 2;
	// 媒体停止工作
	private static int STATE_STOPPED = 3;
	public static final String MEDIA_TYPE_AUDIO = "audio";
	public static final String MEDIA_TYPE_VIDEO = "video";
	public static final String MEDIA_FORMAT_3GP = "3gp";
	public static final String MEDIA_FORMAT_MPEG4 = "mpeg4";
	public static final String MEDIA_FORMAT_WAV = "wav";
	/**
	 * Equals the upper bound that setMaxDuration writes as the literal 50.
	 */
	public static final int RECORD_DURATION_LIMIT = 50;
	// 当前媒体类型
	private String mediaType = MEDIA_TYPE_AUDIO;
	// 媒体文件格式
	private String mediaFormat = MEDIA_FORMAT_MPEG4;
	/**
	 * Set only by updateFormat from mediaFormat, and null until that runs.
	 */
	public String Format;
	// 当前Activity返回数据的标识
	public int Cid;
	// 当前媒体数据的最大时长
	private int maxDuration = 10;

	private String label;

	private int priority;

	@SuppressWarnings("unused")
	protected MediaObj() {
	}

	/**
	 * Only the control id is stored; every other field keeps its default.
	 */
	public MediaObj(int controlId, boolean f) {
		this.Cid = controlId;
	}

	private void updateFormat() {

		if (MEDIA_FORMAT_MPEG4.equals(this.mediaFormat)) {
			this.Format = "media/mp4";
		} else if (MEDIA_FORMAT_3GP.equals(this.mediaFormat)) {
			this.Format = "media/3gp";
		} else if (MEDIA_FORMAT_WAV.equals(mediaFormat)) {
			Format = "media/wave";
		}
	}

	public int getMaxDuration() {
		return maxDuration;
	}

	public String getMediaFormat() {
		return mediaFormat;
	}

	public String getMediaType() {
		return mediaType;
	}

	public boolean isAudioObj() {
		return MEDIA_TYPE_AUDIO.equals(this.mediaType);
	}

	public boolean isVideoObj() {
		return MEDIA_TYPE_VIDEO.equals(this.mediaType);
	}

	public void setMaxDuration(int maxDuration) {
		// For example 0 or 60 leaves the current value, and 30 replaces it.
		if (maxDuration <= 0 || maxDuration > 50) {
			return;
		}
		this.maxDuration = maxDuration;
	}

	public boolean setMediaFormat(String mediaFormat) {
		if (mediaFormat == null) {
			return false;
		}
		// The comparisons are exact and case-sensitive, so "MPEG4" is rejected.
		if (!(mediaFormat.equals(MEDIA_FORMAT_MPEG4)
				|| mediaFormat.equals(MEDIA_FORMAT_3GP) || mediaFormat
					.equals(MEDIA_FORMAT_WAV))) {
			return false;
		}
		this.mediaFormat = mediaFormat;
		return true;
	}

	public boolean setMediaType(String mediaType) {
		if (mediaType == null) {
			return false;
		}
		if (!(mediaType.equals(MEDIA_TYPE_AUDIO) || mediaType
				.equals(MEDIA_TYPE_VIDEO))) {
			return false;
		}
		this.mediaType = mediaType;
		return true;
	}

	private void checkMediaType() {
		String type = this.mediaType;
	}

	private void loadEncodedMedia(Context cxt, String name) {
		// A null read stops here with nothing encoded.
		byte[] encodedBytes = FileUtils.readBytes(cxt, name, true);
		if (encodedBytes == null) {
			return;
		}
		Base64.encode(encodedBytes, Base64.NO_WRAP);

	}
}
