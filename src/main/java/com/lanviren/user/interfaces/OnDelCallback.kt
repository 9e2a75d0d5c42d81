/*
 * Single-method callback reporting a delete action at a list position.
 */
package com.lanviren.user.interfaces

interface OnDelCallback {

    fun onDel(position: Int)

}
