/*
 * Holds one podcast category entry (ids, names, image, description, links, ad id and a view type)
 * and flattens it to and from an Android Parcel. The Parcel has no field tags, so the read order
 * in the secondary constructor must match the write order in writeToParcel.
 */
package com.syreren.planetradiocity.data.model

import android.os.Parcel
import android.os.Parcelable

data class JokeStudioPodcastContents(
    var category_id: Int, var category_name: String, var language_id: Int,
    var tag_id: String, var position: String, var category_image: String,
    var category_discription: String, var follow_artist_url: String, val banner_ad_Id: String,
    val viewIyemtype: String
) : Parcelable {
    /**
     * Reads fields back by position, with an Int in slots one and three and Strings elsewhere;
     * each `!!` throws if that slot held a null string.
     */
    constructor (parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
    )

    /**
     * Changing, adding or reordering a write here without mirroring it in the constructor shifts
     * every later field on read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(category_id)
        parcel.writeString(category_name)
        parcel.writeInt(language_id)
        parcel.writeString(tag_id)
        parcel.writeString(position)
        parcel.writeString(category_image)
        parcel.writeString(category_discription)
        parcel.writeString(follow_artist_url)
        parcel.writeString(banner_ad_Id)
        parcel.writeString(viewIyemtype)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this creator through the CREATOR name when it rebuilds instances from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<JokeStudioPodcastContents> {

        override fun createFromParcel(parcel: Parcel): JokeStudioPodcastContents {
            return JokeStudioPodcastContents(parcel)
        }

        override fun newArray(size: Int): Array<JokeStudioPodcastContents?> {
            return arrayOfNulls(size)
        }
    }
}
