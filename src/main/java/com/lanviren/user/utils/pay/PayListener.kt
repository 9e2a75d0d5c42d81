/*
 * Callbacks telling the registered screen a payment succeeded or was cancelled.
 */
package com.lanviren.user.utils.pay

interface PayListener {
    fun onPaySuccess()
    fun onPayCancel()
}
