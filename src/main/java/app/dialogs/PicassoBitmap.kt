/*
 * Adds an extension that blocks until the request's bitmap loads and yields null wherever that
 * load fails.
 */
package app.dialogs

import android.graphics.Bitmap
import core.Log
import com.squareup.picasso.RequestCreator

/**
 * Synchronous load. Any failure, including Picasso's main-thread check, is logged and returned as
 * null instead of thrown.
 */
fun RequestCreator.loadBitmapSafely(): Bitmap? {
    return try {
        get()
    } catch (t: Throwable) {
        Log.error("Picasso get error: " + t.toString())
        null
    }
}
