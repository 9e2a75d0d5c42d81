package com.lanviren.user.network.entity

/**
 * A business module of a city; id 1/2 taxi map, 3 cross city, 4/5 logistics, 6 charter.
 */
data class Function(val id: Int = 0, val name: String = "") : JsonParcelable() {
    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Parcelable lookup needs.
         */
        @JvmField
        val CREATOR = JsonCreator(Function::class.java)
    }
}
