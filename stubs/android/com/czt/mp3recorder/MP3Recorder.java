/*
 * Stand-in for the MP3 recorder library (com.czt.mp3recorder.MP3Recorder, microphone + native MP3
 * encoder): no microphone is read. Between start and stop it writes silent MPEG-1 Layer III frames
 * (44.1 kHz, 32 kbit/s, mono) into the file it was given, in step with the time recorded, so the file is
 * a playable MP3 as long as the recording.
 */
package com.czt.mp3recorder;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

    private static final String TAG = "MP3Recorder";
    // 1152 samples a frame at 44100 Hz
    private static final double FRAME_MS = 1152 * 1000.0 / 44100;
    // 144 * 32000 / 44100 bytes: header, then side info and main data all zero (an empty, silent frame)
    private static final byte[] SILENT_FRAME = new byte[144 * 32000 / 44100];

    static {
        SILENT_FRAME[0] = (byte) 0xFF;
        SILENT_FRAME[1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
        SILENT_FRAME[2] = (byte) 0x10; // 32 kbit/s, 44.1 kHz, no padding
        SILENT_FRAME[3] = (byte) 0xC0; // mono
    }

    private final File mFile;
    private volatile boolean mRecording = false;
    private Thread mThread = null;

    public MP3Recorder(File file) {
        mFile = file;
    }

    public synchronized void start() throws IOException {
        if (mRecording) {
            return;
        }
        final File dir = mFile.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        final FileOutputStream out = new FileOutputStream(mFile);
        out.write(SILENT_FRAME);
        mRecording = true;
        final long begin = System.currentTimeMillis();
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long frames = 1;
                try {
                    boolean last = false;
                    while (!last) {
                        last = !mRecording;
                        final long due = (long) ((System.currentTimeMillis() - begin) / FRAME_MS) + 1;
                        for (; frames < due; frames++) {
                            out.write(SILENT_FRAME);
                        }
                        if (!last) {
                            Thread.sleep(20);
                        }
                    }
                } catch (IOException | InterruptedException e) {
                    Log.e(TAG, "recording stopped", e);
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.e(TAG, "close", e);
                    }
                }
            }
        }, TAG);
        mThread.start();
    }

    public synchronized void stop() {
        if (!mRecording) {
            return;
        }
        mRecording = false;
        try {
            mThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mThread = null;
    }
}
