package com.lanviren.user.ui.trip

import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optInt
import com.journeyapps.barcodescanner.BarcodeCallback
import com.lanviren.user.R
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.request
import com.lanviren.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_scan.*
import org.jetbrains.anko.startActivity

/**
 * Scans a driver's code and orders a taxi with that driver from the start point given in the
 * extras "startLat", "startLon", "startName".
 */
class ScanActivity : TransparentStatusBarActivity() {
    /** Where the decoder hands in a code. */
    private val callback = BarcodeCallback { onCode(it.text ?: "") }

    override fun setContentView() = R.layout.activity_scan

    override fun initView() {
        title = "扫一扫"
        barcode_scanner.setStatusText("将司机的二维码放入框内")
        barcode_scanner.decodeSingle(callback)
    }

    override fun initClick() {
    }

    private fun onCode(text: String) {
        // A driver's code carries the driver id: "driverId=<id>" in a link, or the bare number.
        val driverId = (Regex("driverId=(\\d+)").find(text)?.groupValues?.get(1) ?: text).toIntOrNull()
        if (driverId == null) {
            myToast("不是有效的司机二维码")
            rearm()
            return
        }
        // A missing start extra reads as 0.0.
        val lat = intent.getDoubleExtra("startLat", 0.0)
        val lon = intent.getDoubleExtra("startLon", 0.0)
        showDialog()
        HttpManager.addTaxiOrder("", 0.0, 0.0, 1, 1, lat, lon, intent.getStringExtra("startName") ?: "", lat, lon,
            0, 0, nowTime(), driverId, null, null).doOnNext { if (it.code != 0) rearm() }.doOnError { rearm() }.request(this) { _, data ->
            startActivity<TripActivity>("id" to (data?.optInt("id") ?: 0), "type" to 2)
            finish()
        }
    }

    /** Single mode ends once the callback returns, so the next scan is asked for after it. */
    private fun rearm() {
        barcode_scanner.post { barcode_scanner.decodeSingle(callback) }
    }

    override fun onResume() {
        super.onResume()
        barcode_scanner.resume()
    }

    override fun onPause() {
        super.onPause()
        barcode_scanner.pause()
    }
}
