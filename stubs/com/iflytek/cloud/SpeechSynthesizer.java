/*
 * Stand-in for the iFlytek speech SDK (a speech engine and service that can't be had here),
 * written for this project from its one caller (Xunfei). It speaks nothing: it keeps the
 * parameters and the text it was handed, so a run can see what would be read and in which voice.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    private static SpeechSynthesizer synthesizer = null;

    private final Map<String, String> parameters = new HashMap<String, String>();
    private String speakingText = null;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer createSynthesizer(Context context) {
        if (synthesizer == null) {
            synthesizer = new SpeechSynthesizer();
        }
        return synthesizer;
    }

    public static SpeechSynthesizer getSynthesizer() {
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    /** Takes the text to read; returns 0, the code for success. */
    public int startSpeaking(String text) {
        speakingText = text;
        return 0;
    }

    public String getSpeakingText() {
        return speakingText;
    }
}
