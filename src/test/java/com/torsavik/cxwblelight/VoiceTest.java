/*
 * Drives the voice dialog and SpeechManager through Robolectric's speech shadows. greet completes
 * the text-to-speech greeting and returns the latest recognizer, hear feeds that recognizer one
 * recognition result, and lines reads back the dialog's message list. greet has to run before
 * hear, because the recognizer it returns is the one each phrase is delivered to. The tests check
 * what each phrase changes in the stored group and which frame goes out. They also check that
 * cancelling, stopping or going to the background ends listening, and that listening comes back in
 * zh-CN.
 */
package com.torsavik.cxwblelight;

import android.app.ActivityManager;
import android.app.Dialog;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsavik.cxwblelight.dialog.VideoDialog.SpeechManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoiceTest extends AppTestBase {

    /**
     * The speech engine's part: it speaks the greeting and says when it is done.
     */
    private static SpeechRecognizer greet(String greeting) {
        // Plays the engine's side in order: it reports a successful init, checks that the greeting
        // was spoken, then reports the utterance done, using the greeting itself as the utterance
        // id. The idle lets whatever the app queues on the main looper in reply run before the
        // latest recognizer is read.
        ShadowTextToSpeech textToSpeech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        textToSpeech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(greeting, textToSpeech.getLastSpokenText());
        textToSpeech.getUtteranceProgressListener().onDone(greeting);
        idle();
        return ShadowSpeechRecognizer.getLatestSpeechRecognizer();
    }

    private static void hear(SpeechRecognizer recognizer, String text) {
        // Wraps the text as the only candidate under RESULTS_RECOGNITION, the way a recognizer
        // reports its results, then idles so the app's reply is on screen before the test looks.
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(text)));
        shadowOf(recognizer).triggerOnResults(results);
        idle();
    }

    private static List<String> lines(Dialog dialog) {
        // Collects the text of each child of messageView in screen order; every child is cast to
        // TextView, so any other kind of child would fail the cast.
        List<String> lines = new ArrayList<>();
        ViewGroup messages = dialog.findViewById(R.id.messageView);
        for (int i = 0; i < messages.getChildCount(); i++) {
            lines.add(((TextView) messages.getChildAt(i)).getText().toString());
        }
        return lines;
    }

    @Test
    public void spokenWordsDriveTheSelectedGroup() throws Exception {
        addGroups();
        start();
        selectTab(2);

        activity.findViewById(R.id.voiceInteractionButton2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Collections.singletonList("您好我在"), lines(dialog));
        SpeechRecognizer recognizer = greet("您好我在");

        // Each understood phrase changes the stored group 02 and sends one frame, which sent
        // checks by its leading characters, and waitFilter(100) runs between phrases; 亮度50% is
        // held as 500.
        hear(recognizer, "开灯");
        assertTrue(stored("02").getIsOn());
        sent("02B3");
        waitFilter(100);
        hear(recognizer, "亮度50%");
        assertEquals(500, stored("02").getColorTempBrightness(), 0);
        sent("02B5");
        waitFilter(100);
        hear(recognizer, "中速");
        assertEquals(20, stored("02").getSpeed(), 0);
        sent("02D1");
        waitFilter(100);
        hear(recognizer, "白光");
        // Modes 0 and 1 go out as the voice mode frames.
        assertEquals(0, stored("02").getColorTempModeIndex());
        assertEquals(1000, stored("02").getColorTemp(), 0);
        sent("02A3");
        waitFilter(100);
        hear(recognizer, "打开辅助");
        assertTrue(stored("02").getIsAidOn());
        sent("02AF");
        // The dialog lists every phrase followed by its reply: 好的 for each phrase acted on, and
        // 没听懂 for 今天天气.
        hear(recognizer, "今天天气");
        assertEquals(Arrays.asList("您好我在", "开灯", "好的", "亮度50%", "好的", "中速", "好的", "白光", "好的",
                "打开辅助", "好的", "今天天气", "没听懂"), lines(dialog));

        dialog.findViewById(R.id.cancel_button).performClick();
        idle();
        assertTrue(shadowOf(recognizer).isDestroyed());
    }

    @Test
    public void theStopVoiceButtonStopsListening() {
        start();
        activity.findViewById(R.id.voiceInteractionButton).performClick();
        SpeechRecognizer recognizer = greet("您好我在");

        activity.findViewById(R.id.stopVoiceButton).performClick();

        assertTrue(shadowOf(recognizer).isDestroyed());
    }

    @Test
    public void listeningPausesInTheBackgroundAndResumesInFront() {
        start();
        activity.findViewById(R.id.voiceInteractionButton).performClick();
        SpeechRecognizer recognizer = greet("您好我在");
        // Makes ActivityManager report this app's process as cached, the background state that the
        // test name refers to, before the activity is stopped.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                activity.getApplicationInfo().processName, 1, new String[0]);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));

        // Pausing and then stopping destroys the recognizer; restart must then build a new, live
        // one that asks for zh-CN under the standard RecognizerIntent.EXTRA_LANGUAGE key.
        controller.pause().stop();
        assertTrue(shadowOf(recognizer).isDestroyed());

        controller.restart();
        SpeechRecognizer resumed = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotSame(recognizer, resumed);
        assertFalse(shadowOf(resumed).isDestroyed());
        assertEquals("zh-CN", shadowOf(resumed).getLastRecognizerIntent().getStringExtra("android.speech.extra.LANGUAGE"));
    }

    @Test
    public void wordsBecomeOneCommandEachAndFanWordsOnlyOnFanGroups() {
        start();
        final List<String> commands = new ArrayList<>();
        // Records each callback as a string, so that commands and replies can be compared in order
        // as one list; onMessage keeps only the reply, not the heard text.
        SpeechManager.SpeechCallback callback = new SpeechManager.SpeechCallback() {
            public void onMode(int mode) { commands.add("mode " + mode); }
            public void onFan(int index) { commands.add("fan " + index); }
            public void onBrightness(int value) { commands.add("brightness " + value); }
            public void onSwitch(Boolean isOn) { commands.add("switch " + isOn); }
            public void onAidSwitch(Boolean isOn) { commands.add("aid " + isOn); }
            public void onMessage(String text, String result) { commands.add(result); }
            public void onVolumeChanged(int value) { commands.add("volume " + value); }
        };

        // With 1 as the second argument, 高速 is answered 没听懂, while the call with 5 below turns 关风扇
        // into fan 0, so that argument decides whether fan words count. 亮度150 is reported as 1000,
        // not 1500.
        SpeechManager.getInstance().startSpeaking("hi", 1, callback);
        SpeechRecognizer recognizer = greet("hi");
        for (String text : new String[]{"关闭辅助", "关灯", "亮度150", "黄光", "高速", "请讲个笑话"}) {
            hear(recognizer, text);
        }
        // An RMS change of 7 reaches the callback as volume 7 and adds no reply.
        shadowOf(recognizer).triggerOnRmsChanged(7);
        assertEquals(Arrays.asList("aid false", "好的", "switch false", "好的", "brightness 1000", "好的",
                "mode 1", "好的", "没听懂", "没听懂", "volume 7"), commands);

        commands.clear();
        SpeechManager.getInstance().startSpeaking("hi", 5, callback);
        hear(greet("hi"), "关风扇");
        assertEquals(Arrays.asList("fan 0", "好的"), commands);
    }
}
