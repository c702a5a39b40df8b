// Stand-in for iFlytek MSC's SpeechEvaluator (read_chapter evaluation of audio pushed in through
// writeAudio). No cloud is asked: after stopEvaluating the audio written since startEvaluating (16-bit
// PCM, a WAV header is allowed) is measured in 20 ms frames against the text, and the listener gets, on
// the main thread, one final result: read_chapter XML with fluency/tone/integrity/phone scores (0-100),
// sentences and words. Integrity: voiced time against what the text's syllables need; fluency: reading
// rate and how little the speech is broken by pauses; phone: loudness of the voiced frames, less for
// clipping; tone: loudness variation (intonation). Audio with no voiced frame, or none at all, gives
// error 20001. When ise_audio_path is set, the audio is saved there as WAV (or PCM).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SpeechEvaluator {
    private static final double SECONDS_PER_SYLLABLE = 0.18; // voiced time a syllable needs
    private final Map<String, String> params = new HashMap<>();
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private EvaluatorListener listener;
    private String text;
    private int session; // bumped by start and cancel, so late results of a cancelled session are dropped
    private boolean evaluating;

    private SpeechEvaluator() {
    }

    public static SpeechEvaluator createEvaluator(Context context, final InitListener listener) {
        if (listener != null) {
            post(() -> listener.onInit(0));
        }
        return new SpeechEvaluator();
    }

    public synchronized boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /** params: extra parameters of one session; callers pass null. */
    public synchronized void startEvaluating(String text, String params, EvaluatorListener listener) {
        // The params argument is never read here, whereas MSC applies it as parameters for this
        // one session.
        this.text = text == null ? "" : text;
        this.listener = listener;
        audio.reset();
        evaluating = true;
        final int id = ++session;
        post(() -> {
            if (alive(id)) listener.onBeginOfSpeech();
        });
    }

    public synchronized boolean writeAudio(byte[] data, int offset, int length) {
        if (!evaluating) {
            return false;
        }
        audio.write(data, offset, length);
        final int id = session;
        final int volume = Pcm.volume(data, offset, length);
        final byte[] copy = Arrays.copyOfRange(data, offset, offset + length);
        final EvaluatorListener l = listener;
        post(() -> {
            if (alive(id)) l.onVolumeChanged(volume, copy);
        });
        return true;
    }

    /**
     * Scoring runs on the caller's thread before this returns. MSC instead returns at once and
     * delivers the cloud's result later.
     */
    public void stopEvaluating() {
        final int id;
        final EvaluatorListener l;
        final byte[] data;
        final String content;
        final String path, format;
        final int rate;
        synchronized (this) {
            if (!evaluating) {
                return;
            }
            evaluating = false;
            id = session;
            l = listener;
            data = audio.toByteArray();
            content = text;
            path = params.get("ise_audio_path");
            format = params.get("audio_format");
            rate = parseInt(params.get("sample_rate"), 16000);
        }
        Pcm pcm = Pcm.of(data, data.length, rate);
        if (path != null && pcm.samples.length > 0) {
            try {
                Pcm.save(path, format, pcm.samples, pcm.sampleRate);
            } catch (Exception ignored) {
                // saving is a side service; the evaluation goes on
            }
        }
        final String xml = evaluate(pcm, content);
        post(() -> {
            if (!alive(id)) return;
            l.onEndOfSpeech();
            if (xml == null) {
                l.onError(new SpeechError(20001, "没有检测到有效的录音"));
            } else {
                l.onResult(new EvaluatorResult(xml), true);
            }
        });
    }

    public synchronized void cancel() {
        evaluating = false;
        session++;
        audio.reset();
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    private synchronized boolean alive(int id) {
        return id == session;
    }

    /** The read_chapter XML for this audio and text, or null when no frame is voiced. */
    static String evaluate(Pcm pcm, String text) {
        double[] rms = pcm.frameRms();
        int n = rms.length;
        if (n == 0) return null;
        double[] sorted = rms.clone();
        Arrays.sort(sorted);
        double threshold = Math.max(500, sorted[n / 5] * 2.5); // above the noise floor
        boolean[] voiced = new boolean[n];
        int first = -1, last = -1, count = 0;
        double sumDb = 0, sumDb2 = 0;
        for (int f = 0; f < n; f++) {
            if (rms[f] < threshold) continue;
            voiced[f] = true;
            if (first < 0) first = f;
            last = f;
            count++;
            double db = 20 * Math.log10(rms[f] / 32768);
            sumDb += db;
            sumDb2 += db * db;
        }
        if (count == 0) return null;
        int clipped = 0;
        for (short s : pcm.samples) {
            if (s >= 32000 || s <= -32000) clipped++;
        }

        List<List<String>> sentences = sentences(text);
        int units = 0;
        for (List<String> s : sentences) units += s.size();
        int syllables = Math.max(1, units);
        int span = last - first + 1;
        double coverage = Math.min(1, count * 0.02 / (syllables * SECONDS_PER_SYLLABLE));
        double rate = syllables / (span * 0.02);
        double rateFactor = rate < 2 ? rate / 2 : rate > 6 ? 6 / rate : 1;
        double density = count / (double) span;
        double meanDb = sumDb / count;
        double sdDb = Math.sqrt(Math.max(0, sumDb2 / count - meanDb * meanDb));

        double integrity = 100 * coverage;
        double fluency = 100 * rateFactor * Math.min(1, density / 0.7);
        double phone = clamp(40 + (meanDb + 40) * 60 / 22) * (1 - Math.min(0.5, clipped * 10.0 / pcm.samples.length))
                * (0.6 + 0.4 * coverage);
        double tone = clamp(50 + sdDb * 8) * (0.6 + 0.4 * coverage);
        double total = (integrity + fluency + phone + tone) / 4;

        // Words share the spoken span evenly; a word with no voiced frame in its share was left out.
        StringBuilder body = new StringBuilder();
        int k = 0, sentenceIndex = 0;
        for (List<String> words : sentences) {
            StringBuilder ws = new StringBuilder();
            int sBeg = -1, sEnd = 0;
            double sScore = 0;
            for (int w = 0; w < words.size(); w++, k++) {
                int beg = first + (int) ((long) k * span / syllables);
                int end = Math.max(beg + 1, first + (int) ((long) (k + 1) * span / syllables));
                int v = 0;
                for (int f = beg; f < end && f < n; f++) if (voiced[f]) v++;
                double score = 100.0 * v / (end - beg);
                sScore += score;
                if (sBeg < 0) sBeg = beg;
                sEnd = end;
                ws.append("<word beg_pos=\"").append(beg * 2).append("\" content=\"").append(escape(words.get(w)))
                        .append("\" dp_message=\"").append(v == 0 ? 16 : 0).append("\" end_pos=\"").append(end * 2)
                        .append("\" global_index=\"").append(k).append("\" index=\"").append(w)
                        .append("\" time_len=\"").append((end - beg) * 2).append("\" total_score=\"")
                        .append(fmt(score)).append("\"/>");
            }
            body.append("<sentence beg_pos=\"").append(sBeg * 2).append("\" content=\"")
                    .append(escape(String.join("", words))).append("\" end_pos=\"").append(sEnd * 2)
                    .append("\" index=\"").append(sentenceIndex++).append("\" time_len=\"").append((sEnd - sBeg) * 2)
                    .append("\" total_score=\"").append(fmt(sScore / words.size())).append("\" word_count=\"")
                    .append(words.size()).append("\">").append(ws).append("</sentence>");
        }
        // The result is always Chinese read_chapter XML, whatever category or language is set.
        // MSC's result follows those parameters.
        return "<?xml version=\"1.0\" ?><xml_result><read_chapter lan=\"cn\" type=\"study\" version=\"1.0\">"
                + "<rec_paper><read_chapter beg_pos=\"" + first * 2 + "\" content=\"" + escape(text)
                + "\" end_pos=\"" + (last + 1) * 2 + "\" except_info=\"0\" fluency_score=\"" + fmt(fluency)
                + "\" integrity_score=\"" + fmt(integrity) + "\" is_rejected=\"false\" phone_score=\"" + fmt(phone)
                + "\" time_len=\"" + n * 2 + "\" tone_score=\"" + fmt(tone) + "\" total_score=\"" + fmt(total)
                + "\" word_count=\"" + units + "\">" + body + "</read_chapter></rec_paper></read_chapter></xml_result>";
    }

    /** Splits the text into sentences of words: each Chinese character is one, a run of letters or digits is one. */
    private static List<List<String>> sentences(String text) {
        List<List<String>> result = new ArrayList<>();
        List<String> current = new ArrayList<>();
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            boolean ideograph = Character.isIdeographic(cp);
            if (Character.isLetterOrDigit(cp) && !ideograph) {
                run.appendCodePoint(cp);
                continue;
            }
            if (run.length() > 0) {
                current.add(run.toString());
                run.setLength(0);
            }
            if (ideograph) {
                current.add(new String(Character.toChars(cp)));
            } else if ("。！？；.!?;\n".indexOf(cp) >= 0 && !current.isEmpty()) {
                result.add(current);
                current = new ArrayList<>();
            }
        }
        if (run.length() > 0) current.add(run.toString());
        if (!current.isEmpty()) result.add(current);
        return result;
    }

    private static double clamp(double v) {
        return Math.max(0, Math.min(100, v));
    }

    private static String fmt(double v) {
        return String.format(Locale.US, "%.1f", v);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\n", "&#10;");
    }

    static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
