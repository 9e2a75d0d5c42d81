package com.lanviren.user.network.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * Parcelable by way of JSON: the entity is written as its Gson form and read back with
 * [JsonCreator], so a field added to the entity needs no parcel code.
 */
abstract class JsonParcelable : Parcelable {
    override fun describeContents() = 0

    /**
     * The whole object becomes one string, and the matching JsonCreator must read that string
     * back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))
}

class JsonCreator<T>(private val cls: Class<T>) : Parcelable.Creator<T> {
    /**
     * Gson matches by field name, so a renamed field comes back at its default.
     */
    override fun createFromParcel(source: Parcel): T = Gson().fromJson(source.readString(), cls)

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int) = java.lang.reflect.Array.newInstance(cls, size) as Array<T?>
}
