/*
 * Shared microphone recorder that captures PCM on a background thread and streams each filled
 * buffer to a RecordListener. start always stops any earlier session first, so at most one capture
 * thread runs. The volatile recording flag is the only signal from stop() to that thread, and
 * stop() waits for the thread to end, so the AudioRecord is already stopped and released when stop
 * returns.
 */
package pms.karatube.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Reads the microphone, 44.1 kHz mono 16-bit PCM, on its own thread and hands each buffer to a
 * listener until it is stopped.
 */
public class AudioRecorder {
	public static final int SAMPLE_RATE = 44100;

	public interface RecordListener {
		void onData(byte[] data, int size);

		void onError();
	}

	private static final AudioRecorder instance = new AudioRecorder();
	private volatile boolean recording = false;
	private Thread thread;

	public static AudioRecorder getInstance() {
		return instance;
	}

	public synchronized void start(final RecordListener listener) {
		stop();
		// The buffer is at least 4096 bytes; getMinBufferSize returns a negative error code for
		// unsupported parameters, which Math.max also turns into 4096.
		final int bufferSize = Math.max(4096, AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// On failure the listener hears onError on the caller's thread and no thread is started.
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			audioRecord.release();
			listener.onError();
			return;
		}
		recording = true;
		audioRecord.startRecording();
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[bufferSize];
				while (recording) {
					// read blocks until data arrives; a negative size is an error code. The same
					// buffer is refilled each pass, so a listener must use the data before onData
					// returns.
					int size = audioRecord.read(buffer, 0, buffer.length);
					if (size < 0) {
						listener.onError();
						break;
					}
					listener.onData(buffer, size);
				}
				audioRecord.stop();
				audioRecord.release();
			}
		}, "AudioRecorder");
		thread.start();
	}

	public synchronized void stop() {
		recording = false;
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				// The interrupt flag is restored for the caller; the thread field is still cleared
				// below.
				Thread.currentThread().interrupt();
			}
			thread = null;
		}
	}
}
