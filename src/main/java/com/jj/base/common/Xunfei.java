package com.jj.base.common;

import android.content.Context;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechSynthesizer;

/**
 * Reads text aloud with the iFlytek synthesizer, in the voice chosen in the settings (saved under
 * the "guidemark" preferences, key "lastopen").
 */
public class Xunfei {

	private static final Xunfei single = new Xunfei();

	private SpeechSynthesizer mTts = null;

	private Xunfei() {
	}

	public static Xunfei getInstance() {
		return single;
	}

	public void SpeakNow(String text) {
		Context context = BaseApplication.getContext();
		// Created on first use and then kept.
		if (mTts == null) {
			mTts = SpeechSynthesizer.createSynthesizer(context);
		}
		// Read on every call, so a voice changed in the settings applies to the next text;
		// "xiaoqi" when none is saved.
		String voice = context.getSharedPreferences("guidemark", Context.MODE_PRIVATE).getString("lastopen", "xiaoqi");
		mTts.setParameter(SpeechConstant.VOICE_NAME, voice);
		mTts.startSpeaking(text);
	}
}
