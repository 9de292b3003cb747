/*
 * Stand-in for the iFlytek speech SDK, written for this project from its one caller (Xunfei):
 * the parameter names the synthesizer takes.
 */
package com.iflytek.cloud;

public class SpeechConstant {

    public static final String VOICE_NAME = "voice_name";
}
