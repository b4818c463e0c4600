/*
 * These three states of a progress badge control how DrawProgressItem renders it.
 */
package com.mivalia.eyeArt.ui.views

enum class DrawProgressStatus {
    // 未完成工作
    kDrawProgressStatusToBeDone,
    // 正在进行中
    kDrawProgressStatusDrawing,
    // 完成画
    kDrawProgressStatusDone,
}
