/*
 * Moves a list of Language values across Android parcels by hand. writeToParcel stores the count
 * and then each entry through Language's own writeToParcel, and CREATOR reads them back in that
 * same order. Both sides must stay in step.
 */
package com.syreren.planetradiocity.data.model

import android.os.Parcel
import android.os.Parcelable

data class Languages (
    val language: ArrayList<Language>
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(language.size)
            for (localLanguage in language) {
                localLanguage.writeToParcel(this, 0)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Languages> {
        override fun createFromParcel(parcel: Parcel): Languages {
            val size = parcel.readInt()
            val languageList = ArrayList<Language>(size)
            // Reads exactly the stored count: a count of 3 gives three Language reads.
            repeat (size) {
                languageList.add(Language.CREATOR.createFromParcel(parcel))
            }
            return Languages(languageList)
        }

        override fun newArray(size: Int): Array<Languages?> {
            return arrayOfNulls(size)
        }
    }
}
