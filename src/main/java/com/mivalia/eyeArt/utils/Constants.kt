/*
 * Gathers app-wide values and small helpers: file names, private directory paths, millisecond time
 * spans and mutable state shared across screens. The helpers read and write text files, read
 * assets, format numbers and build random letter strings. The path properties read
 * CustomApplication.context while the object initialises, so that context must be available before
 * any member of Constants is first touched.
 */
package com.mivalia.eyeArt.utils

import android.content.Context
import com.mivalia.eyeArt.CustomApplication
import com.mivalia.eyeArt.R
import com.mivalia.eyeArt.managers.UsageData
import com.mivalia.eyeArt.models.CanvasModel
import org.apache.commons.io.IOUtils
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Random

object Constants {
    const val ADD_CUSTOM = "AddCustom"
    const val STAGE_RESOURCE_FILE = "resource_stage.json"
    const val STEP_RESOURCE_FILE = "resource_step.json"
    const val TEXTURES_LIBRARY_FILE = "textures_library.json"
    /**
     * These absolute paths inside the app's files directory are built once, on first access.
     */
    val TEMP_TEXTURES_LIBRARY_FILE =
        CustomApplication.context.filesDir.path + File.separator + "temp_textures_library.json"
    val TEMP_STAGE_RESOURCE_FILE =
        CustomApplication.context.filesDir.path + File.separator + "temp_resource_stage.json"
    val TEMP_STEP_RESOURCE_FILE =
        CustomApplication.context.filesDir.path + File.separator + "temp_resource_step.json"
    /**
     * Time spans are in milliseconds: MINUTES is one minute (60000), DAY is 86400000 and WEEK is
     * 604800000, which still fits in an Int.
     */
    const val MINUTES = 60 * 1000
    const val DAY = MINUTES * 60 * 24
    const val WEEK = DAY * 7
    /**
     * This is mutable global state, so any code can replace it and readers see the latest
     * assignment.
     */
    var currentCanvasModel: CanvasModel? = null

    var defaultSize = 512

    var topMargin : Int = 0

    var skinBgImages = arrayListOf(
        R.mipmap.bg_white,
        R.mipmap.bg_yellow,
        R.mipmap.bg_black
    )

    /**
     * getDir creates the private directory if needed, and the trailing separator lets callers
     * append a bare file name.
     */
    var resourceDirPath: String =
        CustomApplication.context.getDir("resources", Context.MODE_PRIVATE).path + File.separator

    var tempResourceDirPath: String =
        CustomApplication.context.getDir("tempResources", Context.MODE_PRIVATE).path + File.separator

    var savedDirPath: String =
        CustomApplication.context.getDir("savedImage", Context.MODE_PRIVATE).path + File.separator

    var texturesDirPath: String =
        CustomApplication.context.getDir("textures", Context.MODE_PRIVATE).path + File.separator

    fun getRandomString(length: Int): String {
        val strBuilder = StringBuilder()
        val rand = Random()
        val rand2 = Random()
        for (i in 0 until length) {
            // nextInt(2) yields only 0 or 1, which picks upper or lower case, while rand2 picks
            // the letter. A length of 0 or less gives an empty string.
            when (rand.nextInt(2)) {
                0 -> {
                    strBuilder.append(('A'.toInt() + rand2.nextInt(26)).toChar())
                }
                1 -> {
                    strBuilder.append(('a'.toInt() + rand2.nextInt(26)).toChar())
                }
                else -> {
                }
            }
        }
        return strBuilder.toString()
    }
    fun parseTimeToString(seconds: Float) : String {
        var value = seconds.toInt().toString()
        // Buckets whole seconds after truncation. Values from 0 to 10, and exactly 60, print as
        // the number; 45.7 becomes 45 and thus "30+", and 75 gives "60+". Negative values print
        // unchanged.
        when(seconds.toInt()) {
            in 11..19 -> {
                value = "10+"
            }
            in 20..29 -> {
                value = "20+"
            }
            in 30..59 -> {
                value = "30+"
            }
            in 61 .. Int.MAX_VALUE -> {
                value = "60+"
            }
        }
        return value
    }


    fun getTextContent(filename: String?): String? {
        if (filename == null) return  null
        try {
            // Reads in 256-byte chunks and decodes each chunk with the platform default charset. A
            // null name or any I/O error returns null.
            val bytes = ByteArray(256)
            var content = ""
            var bytesRead = 0
            FileInputStream(filename).use { inputStream ->
                while (inputStream.read(bytes).also { bytesRead = it } > 0) {
                    content += String(bytes, 0, bytesRead)
                }
            }
            return content
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun readAssetFile(name: String?): String? {
        var input: InputStream? = null
        try {
            val assets = CustomApplication.context.assets
            // A null name makes !! throw, and the catch turns that into a null result. The finally
            // block closes the stream after the return value has been read.
            input = assets.open(name!!)
            return IOUtils.toString(input, "UTF-8")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } finally {
            closeQuietly(input)
        }
        return null
    }

    private fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun saveTextContent(text: String, filename: String?) {
        try {
            // Overwrites the file with the UTF-8 bytes of text. Failures are printed and
            // swallowed, so callers get no signal.
            val outputStream = FileOutputStream(filename)
            outputStream.write(text.toByteArray())
            outputStream.flush()
            outputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun toHexString(bytes: ByteArray): String {
        val sb = StringBuilder()
        for (byte in bytes) {
            // Masking with 0xff maps negative bytes to 0–255, and the pad keeps two digits per
            // byte: -1 → "ff" and 10 → "0a".
            val hex = (byte.toInt() and 0xff).toString(16)
            if (hex.length == 1) sb.append('0')
            sb.append(hex)
        }
        return sb.toString()
    }

    /**
     * The servers' address: the system property "eyeart.server" (e.g. a local stand-in) replaces
     * the given host; without it the host stays.
     */
    fun serverURL(host: String): String = System.getProperty("eyeart.server") ?: host

    fun isStepByStep(): Boolean {
        return UsageData.INSTANCE.isOpenedStepByStepMode()
    }
}
