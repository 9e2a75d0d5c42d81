/*
 * Single-method callback that hands one String result to its caller.
 */
package com.lanviren.user.interfaces

interface StringCallback {
    fun onRlt(rlt: String)
}
