/*
 * Writes microphone audio as a 16-bit PCM WAV file. After create and the setters, calls go
 * prepare, start, stop: prepare opens the AudioRecord and reserves a 44-byte header, start runs a
 * thread that appends samples and counts bytes, and stop ends that thread and fills the header
 * with the final sizes. reset finishes a running recording before freeing the microphone.
 */
package com.fenvavia.xinshoushu.hardware.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records 16-bit PCM from the microphone (AudioRecord, 16 kHz, mono or stereo) into a WAV file.
 * At the time or size limit it reports 800 or 801 to its listener from the recording thread; the
 * listener stops it. stop() finishes the file's header.
 */
final class WavRecorder implements Recorder {
    private static final int SAMPLE_RATE = 16000;
    private static final int HEADER_SIZE = 44;
    private final int channels;
    private final int bufferSize;
    private AudioRecord audioRecord;
    private RecorderEventCallback listener;
    private String outputFile;
    private int maxDurationMs;
    private long maxFileSize;
    private RandomAccessFile file;
    private volatile boolean recording;
    private Thread thread;
    private long dataBytes;

    private WavRecorder(int channels, int bufferSize) {
        this.channels = channels;
        this.bufferSize = bufferSize;
    }

    /** A recorder, or null when the device offers no such recording. */
    static WavRecorder create(boolean stereo) {
        int channels = stereo ? 2 : 1;
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, stereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize gives zero or a negative error code when this rate, channel and format
        // combination is unsupported, which is the null case.
        if (bufferSize <= 0) {
            return null;
        }
        return new WavRecorder(channels, bufferSize);
    }

    void setEventListener(RecorderEventCallback listener) {
        this.listener = listener;
    }

    void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    void setMaxDuration(int ms) {
        this.maxDurationMs = ms;
    }

    void setMaxFileSize(long bytes) {
        this.maxFileSize = bytes;
    }

    /** Opens the microphone and the file; throws when either cannot be had. */
    void prepare() throws IOException {
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            throw new IllegalStateException("microphone not available");
        }
        // setLength(0) discards any earlier content at this path, and the 44 zero bytes hold the
        // header's place so sample data starts at offset 44.
        file = new RandomAccessFile(outputFile, "rw");
        file.setLength(0);
        file.write(new byte[HEADER_SIZE]);
        dataBytes = 0;
    }

    void start() {
        audioRecord.startRecording();
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "WavRecorder");
        thread.start();
    }

    private void record() {
        byte[] buffer = new byte[bufferSize];
        // 16000 samples x channels x 2 bytes: 32000 per second mono, 64000 stereo.
        long bytesPerSecond = SAMPLE_RATE * channels * 2L;
        while (recording) {
            int read = audioRecord.read(buffer, 0, buffer.length);
            // A zero or negative read (an AudioRecord error code) writes nothing, and the loop
            // polls again until recording is cleared.
            if (read <= 0) {
                continue;
            }
            try {
                file.write(buffer, 0, read);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            dataBytes += read;
            // Time is derived from bytes written: mono, 320000 x 1000 / 32000 = 10000 ms, so a 10
            // s limit fires here. At most one event goes out per chunk, duration checked first,
            // and it is called on the recording thread; it fires again on each later chunk while
            // recording stays set.
            if (maxDurationMs > 0 && dataBytes * 1000 / bytesPerSecond >= maxDurationMs) {
                listener.onRecorderEvent(this, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED);
            } else if (maxFileSize > 0 && dataBytes + HEADER_SIZE >= maxFileSize) {
                listener.onRecorderEvent(this, MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED);
            }
        }
    }

    @Override
    public void stop() {
        if (audioRecord == null || !recording) {
            throw new IllegalStateException("not recording");
        }
        recording = false;
        audioRecord.stop();
        // When the listener calls stop from inside record, the current thread is the recording
        // thread and joining would wait on itself; the join is skipped and the loop exits once the
        // callback returns, because recording is already false.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller; the header is still written.
                Thread.currentThread().interrupt();
            }
        }
        try {
            writeHeader();
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        file = null;
    }

    private void writeHeader() throws IOException {
        // WAV fields are little-endian, so each value goes through reverseBytes before
        // RandomAccessFile's big-endian writers.
        int byteRate = SAMPLE_RATE * channels * 2;
        file.seek(0);
        file.writeBytes("RIFF");
        // RIFF size is the file length less the 8 bytes of "RIFF" and this field, that is data +
        // 36.
        file.writeInt(Integer.reverseBytes((int) (dataBytes + HEADER_SIZE - 8)));
        file.writeBytes("WAVEfmt ");
        // 16 is the fmt chunk length for PCM, 1 the PCM format tag, and channels x 2 the block
        // align of 16-bit frames.
        file.writeInt(Integer.reverseBytes(16));
        file.writeShort(Short.reverseBytes((short) 1));
        file.writeShort(Short.reverseBytes((short) channels));
        file.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        file.writeInt(Integer.reverseBytes(byteRate));
        file.writeShort(Short.reverseBytes((short) (channels * 2)));
        file.writeShort(Short.reverseBytes((short) 16));
        file.writeBytes("data");
        file.writeInt(Integer.reverseBytes((int) dataBytes));
    }

    @Override
    public void reset() {
        // A running recording is finished first so the header is written before the AudioRecord is
        // released.
        if (recording) {
            stop();
        }
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    @Override
    public void release() {
        reset();
        listener = null;
    }
}
