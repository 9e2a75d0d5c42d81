// Replacement for Anko's onClick, written from the app's call sites (a plain click listener; the app's handlers do not suspend).
package org.jetbrains.anko.sdk27.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) = setOnClickListener { handler(it) }
