/*
 * Event classes carry just the data each signal needs; download events name their picture by
 * metaId, and progress adds an Int.
 */
package com.mivalia.eyeArt.events

class RefreshListEvent
class RefreshHeartCountEvent
class RefreshLevelEvent
class ShowRateUsDialogEvent
class DownloadProgressEvent(val metaId: String, val progress: Int)
class DownloadSucceedEvent(val metaId: String)
class DownloadFailedEvent(val metaId: String, val reason: String)
class DownloadCancelEvent(val metaId: String)
class ShowFinishedItemAnimation(val delay: Long, val metaId: String)
class NotchStatusFreshEvent(val topMargin: Int)
class BackgroundMusicSwitch(val play: Boolean)
