/*
 * A click opens the fragment's crop Spinner drop-down, just as tapping the Spinner itself would.
 */
package com.example.administrator.sdsweather

import android.view.View
import android.widget.Spinner

/**
 * Opens the crop drop-down.
 */
class CropClickListener(private val observer: CropTypeObserver) : View.OnClickListener {
    override fun onClick(v: View?) {
        observer.fragment.requireView().findViewById<Spinner>(R.id.cropSpinner).performClick()
    }
}
