package com.mivalia.eyeArt.utils

/**
 * Bare file names with no directory part; a directory path has to be joined before opening them.
 */
object SVGConstants {

    //Origin eyebrow image file's name
    const val ORIGIN_EYEBROW_IMAGE_NAME = "dt0.png"

    //Base color eyebrow image file's name
    const val BASE_EYEBROW_IMAGE_NAME = "dt1.png"

    //Base color lash image file's name
    const val BASE_LASH_IMAGE_NAME = "dt2.png"

    //Colored lash image file's name
    const val COLORED_LASH_IMAGE_NAME = "bg3.png"

    //Origin black eyebrow image
    const val BROW_IMAGE_NAME = "meimao.png"

}
