/*
 * Wraps a list of JokeStudioPodcastContents and parcels it as an Int count followed by each
 * entry's fields in sequence. JokekStudioPodcastData embeds it directly.
 */
package com.syreren.planetradiocity.data.model

import android.os.Parcel
import android.os.Parcelable

data class JokekStudioPodcastObject(
    var content: ArrayList<JokeStudioPodcastContents>
) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // createFromParcel reads this count before it reads any entry.
        parcel.writeInt(content.size)
        for (item in content) {
            item.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<JokekStudioPodcastObject> {
        override fun createFromParcel(parcel: Parcel): JokekStudioPodcastObject {
            val size = parcel.readInt()
            val list = ArrayList<JokeStudioPodcastContents>(size)
            // Counts down from `size` to 1 only to repeat the read `size` times, so a list of 2
            // yields two reads in stored order.
            for (i in size downTo 1) {
                list.add(JokeStudioPodcastContents.createFromParcel(parcel))
            }
            return JokekStudioPodcastObject(list)
        }
        override fun newArray(size: Int): Array<JokekStudioPodcastObject?> {
            return arrayOfNulls(size)
        }
    }
}
