/*
 * Keeps at most one loading dialog: showing another dismisses the previous one first, and dismiss
 * drops the reference.
 */
package com.example.administrator.sdsweather.util

import android.app.ProgressDialog
import android.content.Context

/**
 * The loading dialog.
 */
object SimpleHUD {
    private var dialog: ProgressDialog? = null

    fun showLoadingMessage(context: Context, message: String) {
        dismiss(context)
        dialog = ProgressDialog.show(context, null, message)
    }

    fun dismiss(context: Context?) {
        dialog?.dismiss()
        dialog = null
    }
}
