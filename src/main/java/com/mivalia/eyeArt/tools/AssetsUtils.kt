/*
 * Loads a bitmap from the app's assets by file name. If opening or decoding throws, it returns a
 * blank square ARGB_8888 bitmap of Constants.defaultSize instead.
 */
package com.mivalia.eyeArt.tools

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.mivalia.eyeArt.CustomApplication
import com.mivalia.eyeArt.utils.Constants

import java.io.InputStream

object AssetsUtils {
    fun getBitmap(fileName: String): Bitmap {
        var inputStream: InputStream? = null
        try {
            inputStream = CustomApplication.context.resources.assets.open(fileName)
            return BitmapFactory.decodeStream(inputStream)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs before either return completes, so the stream is closed on success and on
            // failure alike.
            inputStream?.close()
        }

        return Bitmap.createBitmap(
            Constants.defaultSize,
            Constants.defaultSize,
            Bitmap.Config.ARGB_8888
        )
    }
}
