// Replacement for xldutils' ResultException, written from the app's call sites.
package cn.sinata.xldutils.rxutils

class ResultException(message: String, val code: Int = -1) : RuntimeException(message)
