/*
 * Wraps a single Languages value so it can be parcelled, and its parcel holds nothing but the
 * bytes Languages itself writes.
 */
package com.syreren.planetradiocity.data.model

import android.os.Parcel
import android.os.Parcelable

data class JokeStudioLanguageItem (
    val languages: Languages
): Parcelable{
    companion object CREATOR : Parcelable.Creator<JokeStudioLanguageItem> {
        override fun createFromParcel(parcel: Parcel): JokeStudioLanguageItem {
            // Languages is written inline, without a class name header
            return JokeStudioLanguageItem(
                Languages.CREATOR.createFromParcel(parcel) ) }

        override fun newArray(size: Int): Array<JokeStudioLanguageItem?> {
            return arrayOfNulls(size)
        }


    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, p1: Int) {
        // Delegates straight to Languages with flags 0 instead of p1, which matches the direct
        // Languages.CREATOR read on the other side.
        languages.writeToParcel(dest, 0)
    }

}
