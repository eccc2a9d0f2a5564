/*
 * Packs a notification's image URL, payload, type, title and optional bitmap into a Parcel, and
 * rebuilds it from one. The writer emits the four strings in a fixed order, then an int flag, then
 * the bitmap only when one is present. CREATOR reads them back in exactly that sequence, so
 * reordering either side breaks the other. The title defaults to "Radio City" when none is given.
 */
package com.syreren.planetradiocity.data.model

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

data class NotificationData (
    var imageURL: String = "",
    var data: String = "",
    var type: String = "",
    var title: String = "Radio City",
    var imageBitmap: Bitmap?
): Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(imageURL)
            writeString(data)
            writeString(type)
            writeString(title)
            // A leading flag tells the reader whether a bitmap follows
            val bitmap = imageBitmap
            if (bitmap != null) {
                writeInt(1)
                bitmap.writeToParcel(parcel , 0)
            }
            else{
                writeInt(0)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NotificationData> {
        override fun createFromParcel(parcel: Parcel): NotificationData {
            // Each readString result is asserted non-null, which matches the writer because it
            // only writes the non-null String fields.
            return NotificationData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt().let{
                    if (it != 0)
                    Bitmap.CREATOR.createFromParcel(parcel)
                    else
                        null
                }
            )
        }

        override fun newArray(size: Int): Array<NotificationData?> {
            return arrayOfNulls(size)
        }
    }

}
