/*
 * A full-screen dialog that the back key and outside touches cannot cancel, showing download
 * progress for one metaId. While attached to its window it subscribes to the default EventBus. It
 * updates its bar and percent label only for progress events matching downloadingMetaId. show()
 * stamps beginTime, and dismiss() logs the elapsed milliseconds through EventLogger.
 */
package com.mivalia.eyeArt.ui.views

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater

import com.mivalia.eyeArt.databinding.DialogDownloadingBinding
import com.mivalia.eyeArt.events.DownloadProgressEvent
import com.mivalia.eyeArt.managers.EventLogger

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DownloadingView : Dialog {
    private lateinit var binding: DialogDownloadingBinding
    /**
     * Callers set this to the id whose progress should drive the bar. Events carrying any other id
     * are ignored.
     */
    var downloadingMetaId: String? = null
    /**
     * Wall-clock milliseconds taken in show() and subtracted in dismiss() to get the shown
     * duration.
     */
    var beginTime: Long = 0

    constructor(context: Context) : super(context) {
        this.initViews(context)
    }
    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        this.initViews(context)
    }
    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener) {
        this.initViews(context)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration is tied to attach and detach, so the dialog receives progress events only
        // while it is in a window. Unregistering on detach also keeps the bus from holding it
        // afterwards.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadProgressEvent(event: DownloadProgressEvent) {
        // The progress value is used as is for both widgets, e.g. 42 sets the bar to 42 and the
        // label to "42%".
        if (event.metaId == this.downloadingMetaId) {
            this.binding.progressBar.progress = event.progress
            this.binding.percentTv.text = "${event.progress}%"
        }
    }

    private fun initViews(context: Context) {
        // With both disabled, only the cancel icon or a code call can close the dialog.
        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)

        val layoutInflater = LayoutInflater.from(context)
        this.binding = DialogDownloadingBinding.inflate(layoutInflater, null, false)
        this.setContentView(this.binding.root)

        // Fullscreen with a transparent background
        window?.addFlags(1024)
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        // Dismissing through the icon also runs the duration logging in dismiss().
        this.binding.cancelIv.setOnClickListener { this.dismiss() }
    }

    override fun show() {
        beginTime = System.currentTimeMillis()
        // Stay unfocusable while showing so the immersive flags apply without the system bars popping up
        window?.setFlags(8, 8)
        super.show()
        window?.decorView?.systemUiVisibility = 4871
        window?.clearFlags(8)
    }

    override fun dismiss() {
        super.dismiss()

        // The duration is logged after the dialog closes, no matter what triggered the dismiss.
        EventLogger.loading(System.currentTimeMillis() - beginTime)
    }
}
