// Plain stand-in for the MP3 recorder library (not served): it hears nothing, but writes the
// recording file at the given path as a silent MP3 (MPEG-1 layer III, 128 kbit/s, 44.1 kHz) as
// long as the time between start() and stop(), so the app can time, play and upload it.
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
	private static final int FRAME_BYTES = 417; // 144 * 128000 / 44100
	private static final double FRAME_MS = 1152 * 1000.0 / 44100;
	private final File mFile;
	private boolean mRecording;
	private long mStart;

	public MP3Recorder(File file) {
		mFile = file;
	}

	public void start() throws IOException {
		if (mRecording) {
			return;
		}
		File dir = mFile.getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		new FileOutputStream(mFile).close();
		mStart = System.currentTimeMillis();
		mRecording = true;
	}

	public void stop() {
		if (!mRecording) {
			return;
		}
		mRecording = false;
		int frames = Math.max(1, (int) ((System.currentTimeMillis() - mStart) / FRAME_MS));
		byte[] frame = new byte[FRAME_BYTES];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		frame[3] = (byte) 0xC4; // mono
		try {
			FileOutputStream out = new FileOutputStream(mFile, true);
			try {
				for (int i = 0; i < frames; i++) {
					out.write(frame);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isRecording() {
		return mRecording;
	}
}
