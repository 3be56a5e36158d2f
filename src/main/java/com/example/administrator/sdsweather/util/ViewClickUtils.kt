/*
 * Sets one click listener on each of the given views.
 */
package com.example.administrator.sdsweather.util

import android.view.View

object ViewClickUtils {
    fun addClick(listener: View.OnClickListener, vararg views: View) = views.forEach { it.setOnClickListener(listener) }
}
