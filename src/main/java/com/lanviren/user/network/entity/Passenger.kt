package com.lanviren.user.network.entity

/**
 * A frequent passenger; sex 1 is male. checked is the selection state of the passenger dialog.
 */
data class Passenger(
        val id: Int = 0,
        val name: String = "",
        val sex: Int = 0,
        val phone: String = "",
        val idcode: String = "",
        var checked: Boolean = false
) : JsonParcelable() {
    companion object {
        /**
         * checked is serialized with the rest, so the selection survives being passed as a parcel.
         */
        @JvmField
        val CREATOR = JsonCreator(Passenger::class.java)
    }
}
