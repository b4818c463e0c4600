package com.mivalia.eyeArt.ui.views

/**
 * Order of the constants is declaration order only; the Shadow size is chosen from pixel count in
 * getToolStyle.
 */
enum class ToolStyle {
    ToolStyleNone, // ---------- none ----------
    ToolStyleShapingBrow,// ---------- 定型笔 ----------
    ToolStyleBrow,// ---------- 眉毛笔 ----------
    ToolStyleShadowS,// ---------- 眼影笔 {小} ----------
    ToolStyleShadowM,// ---------- 眼影笔 {中} ----------
    ToolStyleShadowL,// ---------- 眼影笔 {大} ----------
    ToolStyleLine,// ---------- 眼线笔 ----------
    ToolStyleLash,// ---------- 睫毛刷 ----------
    ToolStyleDecoration, // ---------- 装饰笔 ----------
}
