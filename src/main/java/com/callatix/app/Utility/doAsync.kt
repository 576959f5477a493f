package com.callatix.app.Utility

import android.os.AsyncTask

// Runs the block off the main thread when execute() is called. The block takes no receiver, so inside it
// this is still the caller; views change through runOnUiThread.
class doAsync(private val block: () -> Unit) : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg params: Void?): Void? {
        block()
        return null
    }
}
