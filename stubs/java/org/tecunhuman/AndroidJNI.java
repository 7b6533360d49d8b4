/*
 * Working replacement of the org.tecunhuman voice-changer library's AndroidJNI for this project: the pitch change
 * that the native library did is done in Java by TarsosDSP (WSOLA time stretch + rate transposer). process() reads
 * a 16-bit PCM WAV file and writes a mono 16-bit PCM WAV file at the requested pitch; with tempo and rate 1 it has
 * exactly as many samples as the input.
 */
package org.tecunhuman;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.WaveformSimilarityBasedOverlapAdd;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.UniversalAudioInputStream;
import be.tarsos.dsp.resample.RateTransposer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class AndroidJNI {

	public static final SoundStretch soundStretch = new SoundStretch();

	public static class SoundStretch {

		/**
		 * Synchronous: inWav to outWav with tempo and rate as factors (1 = unchanged) and pitch in semitones.
		 * Returns 0, or -1 when the input is not a readable 16-bit PCM WAV file (then nothing is written).
		 */
		public synchronized int process(String inWav, String outWav, float tempo, float pitch, float rate) {
			try {
				int[] rateOut = new int[1];
				byte[] pcm = readMono16(inWav, rateOut);
				int sampleRate = rateOut[0];
				int inCount = pcm.length / 2;
				final float[] out = new float[Math.round(inCount / (tempo * rate))];
				if (inCount > 0) {
					double pitchFactor = Math.pow(2, pitch / 12.0) * rate;
					WaveformSimilarityBasedOverlapAdd wsola = new WaveformSimilarityBasedOverlapAdd(
							WaveformSimilarityBasedOverlapAdd.Parameters.speechDefaults(tempo * rate / pitchFactor,
									sampleRate));
					TarsosDSPAudioFormat format = new TarsosDSPAudioFormat(sampleRate, 16, 1, true, false);
					AudioDispatcher dispatcher = new AudioDispatcher(new UniversalAudioInputStream(
							new ByteArrayInputStream(pcm), format), wsola.getInputBufferSize(), wsola.getOverlap());
					wsola.setDispatcher(dispatcher);
					dispatcher.addAudioProcessor(wsola);
					dispatcher.addAudioProcessor(new RateTransposer(1 / pitchFactor));
					dispatcher.addAudioProcessor(new AudioProcessor() {
						private int pos;

						public boolean process(AudioEvent event) {
							float[] buf = event.getFloatBuffer();
							int n = Math.min(buf.length - event.getOverlap(), out.length - pos);
							if (n > 0) {
								System.arraycopy(buf, event.getOverlap(), out, pos, n);
								pos += n;
							}
							return true;
						}

						public void processingFinished() {
						}
					});
					dispatcher.run();
				}
				writeWav(outWav, out, sampleRate);
				return 0;
			} catch (IOException e) {
				return -1;
			}
		}
	}

	/** The samples of a 16-bit PCM WAV file, mixed down to mono, as little-endian bytes. */
	private static byte[] readMono16(String path, int[] sampleRate) throws IOException {
		RandomAccessFile f = new RandomAccessFile(path, "r");
		try {
			byte[] all = new byte[(int) f.length()];
			f.readFully(all);
			if (all.length < 12 || !new String(all, 0, 4, "US-ASCII").equals("RIFF")
					|| !new String(all, 8, 4, "US-ASCII").equals("WAVE")) {
				throw new IOException("not a WAV file: " + path);
			}
			int channels = 0, bits = 0;
			for (int p = 12; p + 8 <= all.length;) {
				String id = new String(all, p, 4, "US-ASCII");
				int size = le32(all, p + 4);
				int body = p + 8;
				if (id.equals("fmt ") && body + 16 <= all.length) {
					if (le16(all, body) != 1) {
						throw new IOException("not PCM: " + path);
					}
					channels = le16(all, body + 2);
					sampleRate[0] = le32(all, body + 4);
					bits = le16(all, body + 14);
				} else if (id.equals("data")) {
					if (bits != 16 || channels < 1) {
						throw new IOException("not 16-bit PCM: " + path);
					}
					// a header not completed by its recorder has size 0: take what is there
					int len = size <= 0 || body + size > all.length ? all.length - body : size;
					int frames = len / (2 * channels);
					byte[] mono = new byte[frames * 2];
					for (int i = 0; i < frames; i++) {
						int sum = 0;
						for (int c = 0; c < channels; c++) {
							sum += (short) le16(all, body + 2 * (i * channels + c));
						}
						short s = (short) (sum / channels);
						mono[2 * i] = (byte) s;
						mono[2 * i + 1] = (byte) (s >> 8);
					}
					return mono;
				}
				if (size < 0) {
					break;
				}
				p = body + size + (size & 1);
			}
			throw new IOException("no data in WAV file: " + path);
		} finally {
			f.close();
		}
	}

	private static void writeWav(String path, float[] samples, int sampleRate) throws IOException {
		OutputStream os = new FileOutputStream(new File(path));
		try {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(os));
			ExtAudioRecorder.writeHeader(out, sampleRate, samples.length * 2);
			for (float v : samples) {
				int s = Math.round(Math.max(-1f, Math.min(1f, v)) * 32767);
				out.writeShort(Short.reverseBytes((short) s));
			}
			out.flush();
		} finally {
			os.close();
		}
	}

	private static int le16(byte[] b, int p) {
		return (b[p] & 0xff) | (b[p + 1] & 0xff) << 8;
	}

	private static int le32(byte[] b, int p) {
		return le16(b, p) | le16(b, p + 2) << 16;
	}
}
