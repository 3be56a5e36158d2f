/*
 * A click toggles voice playback. If the main activity is speaking, the click resets the voice
 * image and stops playback. Otherwise, and also when mMainActivity is null, the fragment is asked
 * to play the given Return.
 */
package com.example.administrator.sdsweather

import android.view.View
import android.widget.ImageView

import com.example.administrator.sdsweather.main.two.fuwuchanpin.entity.Return

internal class OldManVoiceClickListener(private val observer: LiveApiObserver, private val r: Return) : View.OnClickListener {
    override fun onClick(v: View?) {
        observer.fragment.mMainActivity?.let {
            if (it.isSpeaking) {
                observer.fragment.view!!.findViewById<ImageView>(R.id.yuyinVideoImg).setBackgroundResource(R.drawable.ic_video)
                it.stopPlay()
                return
            }
        }
        observer.fragment.oldManVoicePlay(r)

    }

}
