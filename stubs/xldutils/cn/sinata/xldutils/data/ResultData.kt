// Replacement for xldutils' ResultData, written from the app's call sites: the {"code","msg","data"} envelope.
package cn.sinata.xldutils.data

data class ResultData<T>(val code: Int = 0, val msg: String = "", val data: T? = null)
