/*
 * Wraps a JokekStudioPodcastObject and writes it inline, with no marker before it. Reading
 * therefore goes straight to that object's creator.
 */
package com.syreren.planetradiocity.data.model

import android.os.Parcel
import android.os.Parcelable

data class JokekStudioPodcastData(
    var categories: JokekStudioPodcastObject
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The flags argument is not passed on, and the inner object gets 0 instead.
        categories.writeToParcel(parcel,0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<JokekStudioPodcastData> {

        override fun createFromParcel(parcel: Parcel): JokekStudioPodcastData {
           return JokekStudioPodcastData(JokekStudioPodcastObject.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<JokekStudioPodcastData?> {
            return arrayOfNulls(size)
        }
    }
}
