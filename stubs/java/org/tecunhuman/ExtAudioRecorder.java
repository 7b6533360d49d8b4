/*
 * Working replacement of the org.tecunhuman voice-changer library's ExtAudioRecorder for this project: records the
 * microphone with android.media.AudioRecord (16 kHz, mono, 16-bit PCM) on a background thread into a WAV file at
 * exactly the path given (44-byte RIFF header, sizes written on stop), and every 200 ms tells the project's
 * RecordManger.SoundAmplitudeListen the level on the main thread. After stop() the same instance can record again
 * (setOutputFile, prepare, start); stop() and release() may be called at any time and more than once.
 */
package org.tecunhuman;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

import zw.app.core.utils.record.RecordManger;

public class ExtAudioRecorder {

	private static final int RATE = 16000;
	private static final int IDLE = 0, READY = 1, RECORDING = 2;

	private final Handler main = new Handler(Looper.getMainLooper());
	private String path;
	private RecordManger.SoundAmplitudeListen listener;
	private int state = IDLE;
	private AudioRecord record;
	private RandomAccessFile file;
	private Thread reader;
	private volatile boolean running;
	private volatile int peak;
	private volatile long dataBytes;

	/** The level, with RecordManger's formula, from the peak sample of the last 200 ms. */
	private final Runnable level = new Runnable() {
		public void run() {
			int ratio = peak / 600;
			peak = 0;
			int db = ratio > 0 ? (int) (20 * Math.log10(ratio)) : 0;
			if (listener != null) {
				listener.amplitude(ratio, db, db / 5);
			}
			main.postDelayed(this, 200);
		}
	};

	private ExtAudioRecorder() {
	}

	/** Always records uncompressed PCM WAV (the app passes false). */
	public static ExtAudioRecorder getInstanse(boolean compressed) {
		return new ExtAudioRecorder();
	}

	public void setOutputFile(String path) {
		this.path = path;
	}

	public void setSoundAmplitudeListen(RecordManger.SoundAmplitudeListen listener) {
		this.listener = listener;
	}

	/** Creates the output file (empty WAV) and the AudioRecord; on failure start() does nothing. */
	public void prepare() {
		if (state != IDLE || path == null) {
			return;
		}
		try {
			File f = new File(path);
			if (f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			file = new RandomAccessFile(f, "rw");
			file.setLength(0);
			dataBytes = 0;
			writeHeader();
			int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT), RATE / 5 * 2);
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size);
			if (record.getState() != AudioRecord.STATE_INITIALIZED) {
				close();
				return;
			}
			state = READY;
		} catch (IOException e) {
			close();
		}
	}

	public void start() {
		if (state != READY) {
			return;
		}
		record.startRecording();
		running = true;
		peak = 0;
		reader = new Thread(new Runnable() {
			public void run() {
				read();
			}
		}, "ExtAudioRecorder");
		reader.start();
		state = RECORDING;
		main.postDelayed(level, 200);
	}

	/** Ends the recording and completes the WAV file. */
	public void stop() {
		if (state == RECORDING) {
			running = false;
			main.removeCallbacks(level);
			try {
				record.stop();
			} catch (IllegalStateException e) {
				// already stopped
			}
			try {
				reader.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		close();
	}

	public void release() {
		stop();
	}

	/** Reads 100 ms blocks until stopped; never runs ahead of the wall clock where read() does not block. */
	private void read() {
		short[] buf = new short[RATE / 10];
		byte[] bytes = new byte[buf.length * 2];
		long begin = new Date().getTime();
		long samples = 0;
		try {
			while (running) {
				int n = record.read(buf, 0, buf.length);
				if (n <= 0) {
					Thread.sleep(10);
					continue;
				}
				int max = 0;
				for (int i = 0; i < n; i++) {
					bytes[2 * i] = (byte) buf[i];
					bytes[2 * i + 1] = (byte) (buf[i] >> 8);
					max = Math.max(max, Math.abs((int) buf[i]));
				}
				if (max > peak) {
					peak = max;
				}
				file.write(bytes, 0, n * 2);
				dataBytes += n * 2;
				samples += n;
				long ahead = samples * 1000 / RATE - (new Date().getTime() - begin);
				if (ahead > 0) {
					Thread.sleep(ahead);
				}
			}
		} catch (IOException e) {
			running = false;
		} catch (InterruptedException e) {
			running = false;
		}
	}

	/** Writes the sizes into the header, closes the file and frees the AudioRecord. */
	private void close() {
		if (file != null) {
			try {
				writeHeader();
				file.close();
			} catch (IOException e) {
				// the file stays as far as it got
			}
			file = null;
		}
		if (record != null) {
			record.release();
			record = null;
		}
		reader = null;
		state = IDLE;
	}

	private void writeHeader() throws IOException {
		file.seek(0);
		writeHeader(file, RATE, (int) dataBytes);
		file.seek(file.length());
	}

	/** The 44-byte header of a mono 16-bit PCM WAV file of dataBytes sound bytes. */
	static void writeHeader(DataOutput out, int sampleRate, int dataBytes) throws IOException {
		out.writeBytes("RIFF");
		out.writeInt(Integer.reverseBytes(36 + dataBytes));
		out.writeBytes("WAVEfmt ");
		out.writeInt(Integer.reverseBytes(16));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeInt(Integer.reverseBytes(sampleRate));
		out.writeInt(Integer.reverseBytes(sampleRate * 2));
		out.writeShort(Short.reverseBytes((short) 2));
		out.writeShort(Short.reverseBytes((short) 16));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(dataBytes));
	}
}
