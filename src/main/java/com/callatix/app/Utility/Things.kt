/*
 * Small UI helpers: a connectivity check, an error dialog with only an OK button that is shown at
 * once, and a progress dialog built in code.
 */
package com.callatix.app.Utility

import android.content.Context
import android.net.ConnectivityManager
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.callatix.app.R

class Things {

    fun checkInternetConnection(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network this is null and so the check gives false, which is the state the
        // no-network test sets up.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    fun showInternetConnectionError(context: Context) {
        AlertDialog.Builder(context)
            .setMessage(R.string.no_internet_connection)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    // A dialog with a spinning progress indicator beside the message; the caller shows and hides it.
    fun setProgressDialog(context: Context, message: String): AlertDialog {
        val layout = LinearLayout(context)
        layout.gravity = Gravity.CENTER_VERTICAL
        // The padding is in raw pixels, not scaled by density.
        layout.setPadding(48, 48, 48, 48)
        layout.addView(ProgressBar(context))
        val text = TextView(context)
        text.text = message
        text.setPadding(48, 0, 0, 0)
        layout.addView(text)
        return AlertDialog.Builder(context).setView(layout).create()
    }
}
