/*
 * Holds one joke studio item's fields and lets Android pass it between components as a Parcelable.
 * writeToParcel flattens the two Int fields and then fifteen String fields in declaration order.
 * CREATOR.createFromParcel rebuilds an instance by reading them back in exactly that order.
 */
package com.syreren.planetradiocity.data.model

import android.os.Parcel
import android.os.Parcelable

data class JokeStudioContents(
    var id: Int,
    var category_id:Int,
    var category_name:String,
    var title:String,
    var type:String,
    var file_name:String,
    var description:String,
    var image:String,
    var like_count:String,
    var play_count:String,
    var tag:String,
    var user_download: String,
    var user_like: String,
    var user_view: String,
    var user_share: String,
    val  banner_ad_Id:String,
    val  viewIyemtype:String
): Parcelable{
    companion object CREATOR : Parcelable.Creator<JokeStudioContents> {
        override fun createFromParcel(parcel: Parcel): JokeStudioContents {
            // Reads must match writeToParcel position by position: two readInt calls, then fifteen
            // readString calls. Reordering, adding or removing a field on only one side shifts
            // every later value into the wrong property. Each !! throws NullPointerException if
            // the parcel holds a null string at that position.
            return JokeStudioContents(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!) }

        override fun newArray(size: Int): Array<JokeStudioContents?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    override fun describeContents(): Int {
       return 0
    }

    override fun writeToParcel(dest: Parcel, p1: Int) {
        dest.writeInt(id)
        dest.writeInt(category_id)
        dest.writeString(category_name)
        dest.writeString(title)
        dest.writeString(type )
        dest.writeString(file_name )
        dest.writeString(description )
        dest.writeString( image)
        dest.writeString(like_count )
        dest.writeString(play_count )
        dest.writeString(tag )
        dest.writeString(user_download)
        dest.writeString(user_like)
        dest.writeString(user_view)
        dest.writeString(user_share)
        dest.writeString(banner_ad_Id)
        dest.writeString(viewIyemtype)
    }
}
