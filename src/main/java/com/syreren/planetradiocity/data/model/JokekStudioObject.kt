/*
 * Wraps a list of JokeStudioContents and parcels it as a count followed by each item, read back
 * through the item type's own creator.
 */
package com.syreren.planetradiocity.data.model

import android.os.Parcel
import android.os.Parcelable

data class JokekStudioObject(var content: ArrayList<JokeStudioContents>) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count must come first so createFromParcel knows how many items follow.
        parcel.writeInt(content.size)
        for (item in content) {
            item.writeToParcel(parcel, 0)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<JokekStudioObject> {

        override fun createFromParcel(parcel: Parcel): JokekStudioObject {
            val size = parcel.readInt()
            val list = ArrayList<JokeStudioContents>(size)
            // Runs `size` times, so a count of 3 reads three items and 0 reads none.
            for (i in size downTo 1) {
                list.add(JokeStudioContents.createFromParcel(parcel))

            }
            return JokekStudioObject(list)
        }

        override fun newArray(size: Int): Array<JokekStudioObject?> {
            return arrayOfNulls(size)
        }
    }
}
