// Stand-in for iFlytek MSC's SpeechRecognizer (dictation). There is no microphone or cloud here: what a
// listening session "hears" comes from the system property patiread.speech.heard, either the path of a
// UTF-8 text file or the text itself; its lines are taken one per session, in order, for this recognizer
// (an empty line, a line past the end, or no property: nothing is heard). At stopListening the listener
// gets, on the main thread, onEndOfSpeech and then the heard line as dictation JSON
// ({"sn":1,"ls":false,"ws":[{"cw":[{"w":..}]}]}, punctuation dropped when asr_ptt is "0") followed by the
// last, empty piece ({"sn":2,"ls":true,...}); or error 10118 when nothing was heard, which comes by
// itself once vad_bos ms have passed. The session's audio, recorded from the phone's microphone while it
// listens, is saved at asr_audio_path.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    public static final String HEARD_PROPERTY = "patiread.speech.heard";

    private final Map<String, String> params = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private RecognizerListener listener;
    private String heard;
    private int sessions;
    private int session; // bumped by every start, stop and cancel; stale timeouts check it
    private volatile boolean listening;
    private Thread recording;
    private ShortBuffer spoken = ShortBuffer.allocate(0);

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.main.post(() -> listener.onInit(0));
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        if (listening) {
            cancel();
        }
        this.listener = listener;
        heard = heardLine(sessions++);
        if ("0".equals(params.get(SpeechConstant.ASR_PTT))) {
            heard = heard.replaceAll("[\\p{P}\\p{S}]+", "");
        }
        listening = true;
        final int id = ++session;
        record();
        if (heard.trim().isEmpty()) {
            // Nothing is said: the front-end silence timeout ends the session with an error.
            main.postDelayed(() -> {
                if (id == session) stopListening();
            }, SpeechEvaluator.parseInt(params.get(SpeechConstant.VAD_BOS), 5000));
        } else {
            // A session that hears text never ends by itself, because vad_eos is ignored here. MSC
            // ends listening after that much silence following speech.
            main.post(() -> {
                if (id == session) listener.onBeginOfSpeech();
            });
        }
        // This is always 0 here, while MSC returns a nonzero error code when listening cannot
        // start.
        return 0;
    }

    public void stopListening() {
        if (!listening) {
            return;
        }
        listening = false;
        final int id = ++session;
        final RecognizerListener l = listener;
        final String text = heard.trim();
        try {
            // The caller blocks here until the recording thread finishes its current 50 ms read,
            // whereas MSC's stopListening returns at once.
            recording.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        saveAudio();
        main.post(() -> {
            if (id != session) return;
            l.onEndOfSpeech();
            if (text.isEmpty()) {
                l.onError(new SpeechError(10118, "您好像没有说话哦"));
                return;
            }
            // Results are always JSON, and language and accent are ignored. In MSC, result_type
            // can ask for xml or plain text instead.
            l.onResult(new RecognizerResult(piece(1, false, text)), false);
            if (id == session) l.onResult(new RecognizerResult(piece(2, true, "")), true);
        });
    }

    public void cancel() {
        listening = false;
        session++;
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    /** Takes a user word list ({"userword":[{"words":[..]}]}); a content that is not one is refused. */
    public int updateLexicon(final String lexiconName, String lexiconContent, final LexiconListener listener) {
        SpeechError error = null;
        try {
            // Only the JSON shape is checked and nothing is sent, unlike MSC, which uploads the
            // word list to the cloud.
            new JSONObject(lexiconContent == null ? "" : lexiconContent).getJSONArray("userword");
        } catch (JSONException e) {
            error = new SpeechError(10106, "词表格式错误");
        }
        final SpeechError result = error;
        if (listener != null) {
            main.post(() -> listener.onLexiconUpdated(lexiconName, result));
        }
        return result == null ? 0 : result.getErrorCode();
    }

    private static String heardLine(int index) {
        String value = System.getProperty(HEARD_PROPERTY);
        if (value == null || value.isEmpty()) {
            return "";
        }
        File file = new File(value);
        if (file.isFile()) {
            try {
                value = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (Exception e) {
                return "";
            }
        }
        String[] lines = value.split("\r?\n", -1);
        return index < lines.length ? lines[index] : "";
    }

    /** One piece of dictation JSON: one ws entry per whitespace-separated word of the text. */
    private static String piece(int sn, boolean last, String text) {
        try {
            JSONArray ws = new JSONArray();
            for (String word : text.split("\\s+")) {
                if (word.isEmpty()) continue;
                JSONObject cw = new JSONObject().put("w", word).put("sc", 0);
                ws.put(new JSONObject().put("bg", 0).put("cw", new JSONArray().put(cw)));
            }
            return new JSONObject().put("sn", sn).put("ls", last).put("bg", 0).put("ed", 0).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Records the microphone while the session listens (up to two minutes). */
    private void record() {
        final int rate = SpeechEvaluator.parseInt(params.get("sample_rate"), 16000);
        final ShortBuffer audio = ShortBuffer.allocate(120 * rate);
        final AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        spoken = audio;
        mic.startRecording();
        recording = new Thread(() -> {
            short[] buffer = new short[rate / 20];
            int read;
            while (listening && audio.remaining() >= buffer.length && (read = mic.read(buffer, 0, buffer.length)) > 0) {
                audio.put(buffer, 0, read);
            }
            mic.stop();
            mic.release();
        });
        recording.start();
    }

    private void saveAudio() {
        String path = params.get(SpeechConstant.ASR_AUDIO_PATH);
        if (path == null) {
            return;
        }
        short[] samples = new short[spoken.position()];
        spoken.flip();
        spoken.get(samples);
        try {
            Pcm.save(path, params.get(SpeechConstant.AUDIO_FORMAT), samples, SpeechEvaluator.parseInt(params.get("sample_rate"), 16000));
        } catch (Exception ignored) {
            // saving is a side service; recognition goes on
        }
    }
}
