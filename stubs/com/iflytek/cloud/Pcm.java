// Part of the iFlytek MSC stand-in (no counterpart in the SDK): 16-bit PCM as the engines take it (a WAV
// header in front is read and skipped), its per-frame loudness, and saving audio as a WAV file.
package com.iflytek.cloud;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class Pcm {
    final short[] samples;
    final int sampleRate;

    private Pcm(short[] samples, int sampleRate) {
        this.samples = samples;
        this.sampleRate = sampleRate;
    }

    /** Reads little-endian 16-bit PCM, mono or the first channel; a RIFF/WAVE header gives rate and channels. */
    static Pcm of(byte[] data, int len, int defaultRate) {
        int start = 0, end = len, rate = defaultRate, channels = 1;
        if (len >= 12 && tag(data, 0, "RIFF") && tag(data, 8, "WAVE")) {
            int pos = 12;
            start = end;
            while (pos + 8 <= len) {
                int size = le32(data, pos + 4);
                if (tag(data, pos, "fmt ") && pos + 24 <= len) {
                    channels = Math.max(1, le16(data, pos + 10));
                    rate = le32(data, pos + 12) > 0 ? le32(data, pos + 12) : defaultRate;
                } else if (tag(data, pos, "data")) {
                    start = pos + 8;
                    end = size > 0 && size <= len - start ? start + size : len;
                    break;
                }
                if (size < 0 || pos + 8 + size > len) break;
                pos += 8 + size + (size & 1);
            }
        }
        int step = 2 * channels;
        short[] s = new short[Math.max(0, (end - start) / step)];
        for (int i = 0; i < s.length; i++) {
            int p = start + i * step;
            s[i] = (short) ((data[p] & 0xff) | (data[p + 1] << 8));
        }
        return new Pcm(s, rate);
    }

    /** Root-mean-square level of each 20 ms frame. */
    double[] frameRms() {
        int frame = Math.max(1, sampleRate / 50);
        double[] rms = new double[samples.length / frame];
        for (int f = 0; f < rms.length; f++) {
            double sum = 0;
            for (int i = f * frame; i < (f + 1) * frame; i++) {
                sum += (double) samples[i] * samples[i];
            }
            rms[f] = Math.sqrt(sum / frame);
        }
        return rms;
    }

    /** RMS level of raw 16-bit little-endian bytes as a volume of 0..30. */
    static int volume(byte[] data, int off, int len) {
        double sum = 0;
        int n = len / 2;
        for (int i = 0; i < n; i++) {
            int v = (short) ((data[off + 2 * i] & 0xff) | (data[off + 2 * i + 1] << 8));
            sum += (double) v * v;
        }
        double rms = n == 0 ? 0 : Math.sqrt(sum / n);
        double db = rms < 1 ? -90 : 20 * Math.log10(rms / 32768);
        return (int) Math.round(30 * Math.max(0, Math.min(1, (db + 60) / 60)));
    }

    /** Saves mono 16-bit samples as a WAV file (or raw PCM when format is "pcm"). */
    static void save(String path, String format, short[] samples, int sampleRate) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        byte[] body = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            body[2 * i] = (byte) samples[i];
            body[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (!"pcm".equalsIgnoreCase(format)) {
                byte[] h = new byte[44];
                put(h, 0, "RIFF");
                le32(h, 4, 36 + body.length);
                put(h, 8, "WAVEfmt ");
                le32(h, 16, 16);
                h[20] = 1; // PCM
                h[22] = 1; // mono
                le32(h, 24, sampleRate);
                le32(h, 28, sampleRate * 2);
                h[32] = 2;
                h[34] = 16;
                put(h, 36, "data");
                le32(h, 40, body.length);
                out.write(h);
            }
            out.write(body);
        }
    }

    private static boolean tag(byte[] b, int pos, String t) {
        for (int i = 0; i < 4; i++) {
            if (b[pos + i] != t.charAt(i)) return false;
        }
        return true;
    }

    private static int le16(byte[] b, int p) {
        return (b[p] & 0xff) | (b[p + 1] & 0xff) << 8;
    }

    private static int le32(byte[] b, int p) {
        return le16(b, p) | le16(b, p + 2) << 16;
    }

    private static void le32(byte[] b, int p, int v) {
        for (int i = 0; i < 4; i++) b[p + i] = (byte) (v >> (8 * i));
    }

    private static void put(byte[] b, int p, String s) {
        for (int i = 0; i < s.length(); i++) b[p + i] = (byte) s.charAt(i);
    }
}
