/*
 * Pairs a language id with its display name, both kept as Strings, and parcels them in a fixed
 * order.
 */
package com.syreren.planetradiocity.data.model

import android.os.Parcel
import android.os.Parcelable

data class Language(
        val language_id: String,
        val language_name: String):Parcelable {
        /**
         * Reads the id and then the name; `!!` throws if either slot held a null string.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readString()!!) {
        }

        /**
         * The id must be written before the name so the constructor can read them back in that
         * order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(language_id)
                parcel.writeString(language_name)

        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<Language> {
                override fun createFromParcel(parcel: Parcel): Language {
                        return Language(parcel)
                }

                override fun newArray(size: Int): Array<Language?> {
                        return arrayOfNulls(size)
                }
        }
}
