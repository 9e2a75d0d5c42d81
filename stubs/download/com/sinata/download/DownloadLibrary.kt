// Plain stand-in for the sinata download library (its update downloader cannot run here): keeps
// what init got.
package com.sinata.download

import android.content.Context

object DownloadLibrary {
    var context: Context? = null
        private set
    var icon = 0
        private set
    var name: String? = null
        private set
    var authority = ""
        private set

    @JvmStatic
    fun init(context: Context, icon: Int, name: String?, authority: String) {
        this.context = context.applicationContext
        this.icon = icon
        this.name = name
        this.authority = authority
    }
}
