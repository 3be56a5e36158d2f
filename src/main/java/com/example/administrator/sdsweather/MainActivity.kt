/*
 * Hosts SimpleMainFragment and owns the TextToSpeech engine that it speaks through. speak sets
 * isSpeaking and starts an utterance. When the utterance ends or fails, the progress listener
 * calls stopPlay on the UI thread, which stops the engine, clears isSpeaking and resets the voice
 * button's icon.
 */
package com.example.administrator.sdsweather

import android.app.Activity
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.widget.ImageView
import java.util.Locale

/**
 * The launcher: shows SimpleMainFragment and speaks for it.
 */
class MainActivity : Activity() {
    private lateinit var tts: TextToSpeech
    /** True from the start of a speech until it ends or stopPlay() stops it. */
    var isSpeaking = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tts = TextToSpeech(this) { if (it == TextToSpeech.SUCCESS) tts.language = Locale.CHINESE }
        tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) {}

            // Progress callbacks come from the engine's thread, so view changes are posted to the
            // UI thread.
            override fun onDone(utteranceId: String?) = runOnUiThread { stopPlay() }

            override fun onError(utteranceId: String?) = onDone(utteranceId)
        })
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(android.R.id.content, SimpleMainFragment()).commit()
        }
    }

    fun speak(text: String?) {
        isSpeaking = true
        // QUEUE_FLUSH drops any speech still playing, so a new call replaces it.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "play")
    }

    fun stopPlay() {
        tts.stop()
        isSpeaking = false
        findViewById<ImageView>(R.id.yuyinVideoImg)?.setBackgroundResource(R.drawable.ic_video)
    }

    override fun onDestroy() {
        tts.shutdown()
        super.onDestroy()
    }
}
