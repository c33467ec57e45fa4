/*
 * One shared instance runs a cycle: startSpeaking speaks a greeting, and when the utterance ends
 * or fails, listening starts. Each result becomes one callback command, then listening starts
 * again. mCallback doubles as the on switch: stopSpeech clears it, and listen then returns at
 * once. isPaused halts the cycle but keeps the callback, so resumeSpeech can restart it. The
 * recognizer is created lazily and destroyed on pause and stop.
 */
package com.torsavik.cxwblelight.dialog.VideoDialog;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.torsavik.cxwblelight.R;
import com.torsavik.cxwblelight.app.App;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Speaks a greeting, then listens until stopped, turning each thing heard into one command for
 * the callback by the word tables in the resources.
 */
public class SpeechManager implements RecognitionListener {

    public interface SpeechCallback {
        void onMode(int mode);

        void onFan(int index);

        void onBrightness(int value);

        void onSwitch(Boolean isOn);

        void onAidSwitch(Boolean isOn);

        void onMessage(String text, String result);

        void onVolumeChanged(int value);
    }

    /**
     * Runs of digits; command reads only the first one as a brightness percent.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    private static SpeechManager instance;

    /**
     * Progress callbacks post listen here, so the recognizer is always created and started on the
     * main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextToSpeech mTextToSpeech;
    private SpeechRecognizer mRecognizer;
    private SpeechCallback mCallback;
    /**
     * The active group's device type; only 4 and 5 enable the fan words in command.
     */
    private int mDeviceType;
    private boolean isPaused;

    public static synchronized SpeechManager getInstance() {
        // Synchronized, so threads racing on the first call still share one instance.
        if (null == instance)
            instance = new SpeechManager();
        return instance;
    }

    public void startSpeaking(final String greeting, int deviceType, SpeechCallback callback) {
        // Any earlier session is ended first, so only one text-to-speech engine and one recognizer
        // exist.
        stopSpeech();
        mDeviceType = deviceType;
        mCallback = callback;
        mTextToSpeech = new TextToSpeech(App.getApplication(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                mTextToSpeech.setLanguage(Locale.CHINA);
                // The greeting doubles as the utterance id; without an id, no progress callbacks
                // would come, and listening would never start.
                mTextToSpeech.speak(greeting, TextToSpeech.QUEUE_FLUSH, null, greeting);
            }
        });
        // Listening starts once the greeting has been spoken, on the main thread.
        mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // Listening starts after the greeting finishes speaking.
                mHandler.post(listen);
            }

            @Override
            public void onError(String utteranceId) {
                // A failed greeting still starts listening, so the cycle does not stall.
                mHandler.post(listen);
            }
        });
    }

    private final Runnable listen = new Runnable() {
        @Override
        public void run() {
            // Nothing starts after stopSpeech, which nulls the callback, or during a pause.
            if (mCallback == null || isPaused) return;
            if (mRecognizer == null) {
                // Created once and reused across rounds until pause or stop destroys it.
                mRecognizer = SpeechRecognizer.createSpeechRecognizer(App.getApplication());
                mRecognizer.setRecognitionListener(SpeechManager.this);
            }
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Free-form recognition in Simplified Chinese, matching the word tables the results
            // are checked against.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
            mRecognizer.startListening(intent);
        }
    };

    public void pauseSpeech() {
        isPaused = true;
        // Destroying it here makes the next listen, after resume, build a fresh recognizer.
        destroyRecognizer();
    }

    public void resumeSpeech() {
        isPaused = false;
        // Resumes listening at once, without speaking the greeting again.
        listen.run();
    }

    public void stopSpeech() {
        // Cleared first, so a listen already posted to the handler finds null and does nothing.
        mCallback = null;
        destroyRecognizer();
        if (mTextToSpeech != null) {
            mTextToSpeech.shutdown();
            mTextToSpeech = null;
        }
    }

    private void destroyRecognizer() {
        if (mRecognizer != null) {
            mRecognizer.destroy();
            mRecognizer = null;
        }
    }

    /**
     * Aid words come before the on / off words they hold; fan words count only on fan groups.
     */
    private void command(String text) {
        Resources resources = App.getApplication().getResources();
        boolean understood = true;
        int index;
        // Only the first digit run counts. Heard 80 gives 800, and 150 is capped at 100 and gives
        // 1000. A brightness word with no digits falls through to the on and off checks.
        Matcher number = NUMBER.matcher(text);
        if (find(text, R.array.voice_aid_on) >= 0) {
            mCallback.onAidSwitch(true);
        } else if (find(text, R.array.voice_aid_off) >= 0) {
            mCallback.onAidSwitch(false);
        } else if ((mDeviceType == 4 || mDeviceType == 5) && (index = find(text, R.array.voice_fan)) >= 0) {
            // The index is the matched word's position in the voice_fan array. Fan and mode words
            // are checked before brightness, so a sentence with a mode word and a number counts as
            // a mode command.
            mCallback.onFan(index);
        } else if ((index = find(text, R.array.voice_mode)) >= 0) {
            mCallback.onMode(index);
        } else if (text.contains(resources.getString(R.string.voice_brightness)) && number.find()) {
            // Percent, onto the 0..1000 brightness scale.
            mCallback.onBrightness(Math.min(Integer.parseInt(number.group()), 100) * 10);
        } else if (find(text, R.array.voice_on) >= 0) {
            mCallback.onSwitch(true);
        } else if (find(text, R.array.voice_off) >= 0) {
            mCallback.onSwitch(false);
        } else {
            // Nothing matched, so no command is sent, but the text is still reported below.
            understood = false;
        }
        // Each handled result is reported exactly once, with the done text or the unknown text.
        mCallback.onMessage(text, resources.getString(understood ? R.string.voice_done : R.string.voice_unknown));
    }

    private int find(String text, int wordsResId) {
        // Words are read fresh on each call. The first word in array order that appears in the
        // text wins, and -1 means none appeared.
        String[] words = App.getApplication().getResources().getStringArray(wordsResId);
        for (int i = 0; i < words.length; i++) {
            if (text.contains(words[i])) return i;
        }
        return -1;
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Only the top-ranked hypothesis is used; an empty result skips command but listening
        // still continues.
        if (texts != null && !texts.isEmpty()) command(texts.get(0));
        // Restarting here keeps listening continuous until pause or stop.
        listen.run();
    }

    @Override
    public void onError(int error) {
        // Nothing was said: listen again. Other errors end listening.
        if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) listen.run();
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        // The level in dB is truncated to an int and can be negative.
        mCallback.onVolumeChanged((int) rmsdB);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
