/*
 * Holds a location's province, city and district names and codes, a coordinate string and an
 * integer type, and makes it Parcelable so it can pass between Android components. writeToParcel
 * and the Parcel constructor must keep the same field order.
 */
package com.lanviren.user.network.entity

import android.os.Parcel
import android.os.Parcelable

data class Anchor(
        // 城市name
        val city: String = "",
        // 城市code
        val cityCode: String = "",
        // 经纬度
        val coordinate: String = "",
        // 区域name
        val district: String = "",
        // 区域code
        val districtCode: String = "",
        // 省份name
        val province: String = "",
        // 省份code
        val provinceCode: String = "",
        val type: Int = 0
) : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them, and turns a null string
     * read back into an empty string.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readInt()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(city)
        dest.writeString(cityCode)
        dest.writeString(coordinate)
        dest.writeString(district)
        dest.writeString(districtCode)
        dest.writeString(province)
        dest.writeString(provinceCode)
        dest.writeInt(type)
    }

    /**
     * Android looks for a static field named CREATOR to rebuild Parcelables, so the companion
     * object carries that name.
     */
    companion object CREATOR : Parcelable.Creator<Anchor> {
        override fun createFromParcel(parcel: Parcel): Anchor {
            return Anchor(parcel)
        }

        override fun newArray(size: Int): Array<Anchor?> {
            return arrayOfNulls(size)
        }
    }

}
