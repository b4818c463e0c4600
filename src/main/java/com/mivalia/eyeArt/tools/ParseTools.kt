/*
 * Parses an SVG file at a path and returns quietly if no file exists there; open and parse errors
 * are passed on to the caller.
 */
package com.mivalia.eyeArt.tools

import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

object ParseTools {
    @Throws(
        SVGParseException::class,
        FileNotFoundException::class
    )
    fun parseSvg(path: String) {
        if (!File(path).exists()) {
            return
        }
        FileInputStream(path).use { SVG.getFromInputStream(it).rootElement }
    }
}
