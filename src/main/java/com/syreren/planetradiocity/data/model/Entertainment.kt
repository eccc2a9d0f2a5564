/*
 * An entertainment item that Gson reads from JSON and that Android components pass to each other
 * as a Parcelable. writeToParcel writes the fields in constructor order, and createFromParcel
 * reads them back in that same order. Because of this, the two methods must change together
 * whenever a field is added, removed or reordered.
 */
package com.syreren.planetradiocity.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Entertainment(
    @SerializedName("item_id")
    val item_id: Int,

    @SerializedName("title")
    val title: String?,

    @SerializedName("date")
    val date: String?,

    @SerializedName("img_url")
    val img_url: String?,

    @SerializedName("media_url")
    val media_url: String?,

    @SerializedName("category")
    val category: String?,

    @SerializedName("type")
    val type: String?,

    @SerializedName("summary")
    val summary: String?,

    @SerializedName("body")
    val body: String?,

    @SerializedName("lang")
    val lang: String?,

    var entertainType: String="",

    @SerializedName("banner_ad_Id")
    @Expose
    val banner_ad_Id: String,

    @SerializedName("viewIyemtype")
    @Expose
    val viewIyemtype: String


) : Parcelable {

    /**
     * item_id is written first as an Int, and every other field follows as a String, for thirteen
     * values in all; nullable strings may be written as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(item_id)
        parcel.writeString(title)
        parcel.writeString(date)
        parcel.writeString(img_url)
        parcel.writeString(media_url)
        parcel.writeString(category)
        parcel.writeString(type)
        parcel.writeString(summary)
        parcel.writeString(body)
        parcel.writeString(lang)
        parcel.writeString(entertainType)
        parcel.writeString(banner_ad_Id)
        parcel.writeString(viewIyemtype)
    }

    /**
     * Returns zero because the parcel holds no file descriptors or other special objects.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Entertainment> {
        /**
         * A null written for entertainType, banner_ad_Id or viewIyemtype (Gson leaves them null
         * when the JSON lacks them) is read back as "".
         */
        override fun createFromParcel(parcel: Parcel): Entertainment {
            // The arguments are positional: the n-th read fills the n-th constructor parameter,
            // matching the order in which writeToParcel writes them.
            return Entertainment(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: ""
            )
        }

        /**
         * Android calls this to size arrays of this type, and every slot starts as null.
         */
        override fun newArray(size: Int): Array<Entertainment?> {
            return arrayOfNulls(size)
        }
    }
}
