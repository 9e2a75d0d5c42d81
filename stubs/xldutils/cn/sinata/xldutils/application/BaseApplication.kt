// Replacement for xldutils' BaseApplication, written from the app's call sites.
package cn.sinata.xldutils.application

import android.app.Application

open class BaseApplication : Application() {
    companion object {
        @JvmStatic
        lateinit var app: BaseApplication
            private set
    }

    init {
        app = this
    }

    /** Name of the SharedPreferences file that SPUtils reads and writes. */
    open fun getSPName(): String = packageName
}
