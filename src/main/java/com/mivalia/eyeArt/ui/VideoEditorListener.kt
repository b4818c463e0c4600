/*
 * Receives video-editor results for the share screen. Success clears the video directory and runs
 * endFun on the UI thread. Failure shows a failure toast.
 */
package com.mivalia.eyeArt.ui

import VideoHandle.OnEditorListener

import com.blankj.utilcode.util.FileUtils

class VideoEditorListener(
    private val activity: ShareActivity,
    private val endFun: () -> Unit
) : OnEditorListener {
    override fun onProgress(progress: Float) {

    }

    override fun onSuccess() {
        //清空视频目录
        FileUtils.deleteFilesInDir(activity.videoDir)
        if (activity.isFinishing) return
        // Editor callbacks are moved to the UI thread before touching the UI.
        activity.runOnUiThread {
            endFun()
        }
    }

    override fun onFailure() {
        if (activity.isFinishing) return
        activity.runOnUiThread {
            activity.toastFailed()
        }
    }
}
