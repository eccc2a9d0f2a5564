/*
 * Wraps a JokekStudioObject and parcels only that object, inline, with nothing before it.
 */
package com.syreren.planetradiocity.data.model

import android.os.Parcel
import android.os.Parcelable

data class JokekStudioVideoData(var contents: JokekStudioObject) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        contents.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<JokekStudioVideoData> {
        override fun createFromParcel(parcel: Parcel): JokekStudioVideoData {
            // Reads the inner object straight from the current position, matching writeToParcel.
            return JokekStudioVideoData(JokekStudioObject.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<JokekStudioVideoData?> {
            return arrayOfNulls(size)
        }
    }
}
