package com.syreren.planetradiocity.playerui.extensions

import android.support.v4.media.MediaMetadataCompat

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource

/**
 * One progressive source per item, read from its METADATA_KEY_MEDIA_URI, joined in list order so
 * that window n of the result is item n of the list. Each MediaItem carries the item's media id, and
 * the item itself as tag, for the session's queue and metadata.
 */
fun List<MediaMetadataCompat>.toMediaSource(
    dataSourceFactory: DataSource.Factory
): ConcatenatingMediaSource {
    val factory = ProgressiveMediaSource.Factory(dataSourceFactory)
    val concatenatingMediaSource = ConcatenatingMediaSource()
    forEach { metadata ->
        val mediaItem = MediaItem.Builder()
            .setUri(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI))
            .setMediaId(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) ?: MediaItem.DEFAULT_MEDIA_ID)
            .setTag(metadata)
            .build()
        concatenatingMediaSource.addMediaSource(factory.createMediaSource(mediaItem))
    }
    return concatenatingMediaSource
}
