package com.fenvavia.xinshoushu.hardware.media;

import android.media.MediaRecorder;

/**
 * Android's MediaRecorder as a Recorder (3gp and mpeg4 recording).
 */
final class MediaRecorderWrapper extends MediaRecorder implements Recorder {
}
