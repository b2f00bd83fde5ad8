/*
 * Background job that turns a raw PCM record into an MP3 with the LAME encoder and reports the
 * outcome to the player. doInBackground streams the PCM in encoder-sized chunks, flushes the
 * encoder's tail, and always closes the encoder and deletes the PCM file whatever the outcome.
 * onPostExecute runs on the UI thread and shows a saved or failed message in the player unless it
 * is finishing.
 */
package pms.karatube.audio;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;
import pms.karatube.R;
import pms.karatube.gui.YouTubePlayerActivity;

/**
 * Encodes a recorded PCM file (44.1 kHz mono 16-bit little-endian) into an MP3 in the background,
 * then removes the PCM file and shows the result in the player's video info dialog.
 */
public class PcmToMp3Task extends AsyncTask<Void, Void, Boolean> {
	private final YouTubePlayerActivity player;
	private final String pcmPath;
	private final String mp3Path;

	public PcmToMp3Task(YouTubePlayerActivity player, String pcmPath, String mp3Path) {
		this.player = player;
		this.pcmPath = pcmPath;
		this.mp3Path = mp3Path;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// The format must match AudioRecorder's output: 44100 Hz, 16 bits, one channel, signed,
		// little-endian (the last false); the output is 128 kbit/s mono.
		LameEncoder encoder = new LameEncoder(new AudioFormat(AudioRecorder.SAMPLE_RATE, 16, 1, true, false), 128,
				LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		try (InputStream in = new BufferedInputStream(new FileInputStream(pcmPath));
			 OutputStream out = new BufferedOutputStream(new FileOutputStream(mp3Path))) {
			byte[] pcm = new byte[encoder.getPCMBufferSize()];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			int read;
			// readNBytes fills the whole buffer unless the stream ends, so only the last chunk may
			// be short; at the end it returns 0 and the loop stops.
			while ((read = in.readNBytes(pcm, 0, pcm.length)) > 0) {
				out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
			}
			// encodeFinish flushes the frames the encoder still holds; without it the end of the
			// record would be lost.
			out.write(mp3, 0, encoder.encodeFinish(mp3));
			return true;
		} catch (Exception e) {
			Log.e("karatube", "Can't encode " + pcmPath, e);
			return false;
		} finally {
			encoder.close();
			// The PCM file is deleted even when encoding failed, so a failure leaves no record
			// behind.
			new File(pcmPath).delete();
		}
	}

	@Override
	protected void onPostExecute(Boolean saved) {
		if (!player.isFinishing()) {
			player.showVideoInfo(player.getString(saved ? R.string.record_saved : R.string.record_failed));
		}
	}
}
