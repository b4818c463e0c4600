/*
 * Adds view helpers: a fullscreen flag set and reflective ViewBinding inflation into a holder. It
 * also adds touch listeners that shrink a view while pressed, one with haptic feedback, and a
 * parser for the leading digits of an id string.
 */
package com.mivalia.eyeArt.utils

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.mivalia.eyeArt.managers.EventLogger
import com.mivalia.eyeArt.managers.HapticFeedbackHelper

/**
 * These flags hide the status and navigation bars in sticky immersive mode while keeping the
 * layout stable.
 */
const val FLAGS_FULLSCREEN = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_LOW_PROFILE or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_FULLSCREEN or
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

// create a view holder for ViewBinding
inline fun <reified T : ViewBinding> ViewGroup.newBindingViewHolder(): BindingViewHolder<T> {
    // The reified T lets reflection find the binding class's static inflate(LayoutInflater,
    // ViewGroup, boolean), and the null receiver suits a static call. Passing false inflates with
    // this group's layout params without attaching the view. The call throws if no such method
    // exists.
    val binding = T::class.java
        .getMethod(
            "inflate",
            LayoutInflater::class.java,
            ViewGroup::class.java,
            Boolean::class.java
        )
        .invoke(
            null,
            LayoutInflater.from(context),
            this,
            false
        ) as T
    return BindingViewHolder(binding)
}

//set views's click event , scale the view
fun View.addClickScale(scale: Float = 0.9f, duration:Long = 150) {
    // Replaces any earlier touch listener. Returning onTouchEvent keeps the view's own click
    // handling, and move events are ignored.
    this.setOnTouchListener { _, event ->
        when(event.action) {
            MotionEvent.ACTION_DOWN -> {
                animate().scaleX(scale).scaleY(scale).setDuration(duration).start()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                animate().scaleX(1f).scaleY(1f).setDuration(duration).start()
            }
        }
        return@setOnTouchListener this.onTouchEvent(event)
    }
}

//set views's click event , scale the view, and make a haptic
fun View.addClickScaleWithHaptic(scale: Float = 0.9f, duration:Long = 150) {
    this.setOnTouchListener { _, event ->
        when(event.action) {
            MotionEvent.ACTION_DOWN -> {
                animate().scaleX(scale).scaleY(scale).setDuration(duration).start()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                animate().scaleX(1f).scaleY(1f).setDuration(duration).start()
                // The haptic fires on cancel as well as on release.
                HapticFeedbackHelper.performHapticFeedback(this)
            }
        }
        return@setOnTouchListener this.onTouchEvent(event)
    }
}

// get the first number of a string, eg. 1A34 we will get 1
fun getFirstNumber(str: String, metaId: String) : Int {
    // An empty metaId returns 1 without parsing str.
    if(metaId.isEmpty()) return 1

    // The first letter, dot or underscore ends the number and is logged as an id error, so "1A34"
    // gives 1. "A12" leaves an empty prefix, and toInt throws.
    val regex = Regex("[A-Za-z._]" )
    val result = regex.find(str, 0)
    var end = str.length
    result?.let {
        end = str.indexOf(it.value, 0)
        EventLogger.idError(metaId)
    }
    return str.substring(0, end).toInt()
}
