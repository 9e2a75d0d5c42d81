/*
 * Builds a cross-city booking step by step: start station, end station (which loads the line),
 * day, shift with its seat rows, passengers, then price and booking. Each choice is kept in a
 * field, and changing a station or the day clears the shift and seats through clearShift. quote()
 * runs whenever seats or passengers change and asks for a price only when the counts match; book()
 * repeats those checks and sends the order.
 */
package com.lanviren.user.ui.crosscity

import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.CheckedTextView
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.fragment.app.Fragment
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optDouble
import cn.sinata.xldutils.utils.optInt
import com.lanviren.user.R
import com.lanviren.user.dialog.PassengerDialog
import com.lanviren.user.dialog.SingleWheelDialog
import com.lanviren.user.interfaces.StringCallback
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.entity.Line
import com.lanviren.user.network.entity.SeatInfo
import com.lanviren.user.network.entity.Shift
import com.lanviren.user.network.entity.Site
import com.lanviren.user.network.request
import com.lanviren.user.ui.MainActivity
import kotlinx.android.synthetic.main.fragment_cross_city.*
import org.jetbrains.anko.support.v4.startActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** A SingleWheelDialog titled (and tagged) [title] over [data]; [done] gets the picked text. */
internal fun Fragment.wheel(title: String, data: List<String>, done: (String) -> Unit) {
    // An empty list only shows a toast, so no dialog opens with nothing to pick.
    if (data.isEmpty()) return myToast("暂无可选项")
    SingleWheelDialog().apply {
        // Copied into an ArrayList so bundleOf can store it as a Serializable, which
        // SingleWheelDialog reads back as a List.
        arguments = bundleOf("title" to title, "data" to ArrayList(data))
        setCallback(object : StringCallback {
            override fun onRlt(rlt: String) = done(rlt)
        })
    }.show(parentFragmentManager, title)
}

/**
 * 直通车: start and end station, the line between them, a shift on a day, its free seats, the
 * passengers, the price and a remark; booking opens PayCrossActivity with the new order.
 */
class CrossCityFragment : BaseFragment() {
    private var start: Site? = null
    private var end: Site? = null
    private var line: Line? = null
    /**
     * Midnight of the chosen day in epoch milliseconds; 0 means no day has been chosen.
     */
    private var day = 0L
    private var shift: Shift? = null
    private var seat: SeatInfo? = null
    /**
     * The passenger count; quote and book need exactly this many seats checked.
     */
    private var people = 0
    /**
     * Passenger ids as PassengerDialog returned them; they are passed back into it and sent with
     * the order.
     */
    private var ids = ""
    private val main get() = activity as MainActivity

    override fun contentViewId() = R.layout.fragment_cross_city

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_start_site.setOnClickListener { pickSite(null) }
        // The end list needs a start, because end stations are looked up from it.
        tv_end_site.setOnClickListener { start?.let { pickSite(it) } ?: myToast("请选择出发站点") }
        tv_day.setOnClickListener {
            val days = listOf("今天", "明天", "后天")
            wheel("出发日期", days) { d ->
                day = Calendar.getInstance().apply {
                    // Maps the wheel text back to an offset (今天 0, 明天 1, 后天 2), then the time is
                    // set to midnight, so the value does not depend on when it was picked.
                    add(Calendar.DAY_OF_MONTH, days.indexOf(d))
                    set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
                }.timeInMillis
                tv_day.text = "$d ${SimpleDateFormat("MM月dd日", Locale.CHINA).format(day)}"
                // A new day drops the shift and seats fetched for the old one.
                clearShift()
            }
        }
        tv_shift.setOnClickListener { pickShift() }
        tv_passenger.setOnClickListener { pickPassengers() }
        tv_action.setOnClickListener { book() }
    }

    /** Start stations (from == null), or the end stations of lines from [from]; an end station looks up the line. */
    private fun pickSite(from: Site?) {
        // from?.id is null for the start list. The response groups are flattened into one station
        // list.
        HttpManager.querySite(from?.id).request(this) { _, data ->
            val sites = data.orEmpty().flatMap { it.sites }
            wheel(if (from == null) "出发站点" else "到达站点", sites.map { it.name }) { name ->
                val s = sites.first { it.name == name }
                if (from == null) {
                    // A new start also drops the end.
                    start = s; end = null; tv_end_site.text = ""
                    tv_start_site.text = name
                } else {
                    end = s
                    tv_end_site.text = name
                }
                line = null
                tv_line.text = ""
                clearShift()
                // The line is looked up only after an end is picked, and only the first result is
                // used. With no line, 暂无线路 is shown and line stays null, so pickShift keeps
                // refusing.
                if (from != null) HttpManager.queryLines(from.id, s.id).request(this) { _, l ->
                    line = l?.firstOrNull()
                    tv_line.text = line?.name ?: "暂无线路"
                }
            }
        }
    }

    /**
     * Serves as the wheel text and as the key for finding the picked shift again.
     */
    private fun Shift.label() = "$time $driverName $licensePlate"

    /** Shifts of the line on the day; a shift without a free seat is refused, else its seats are shown. */
    private fun pickShift() {
        val l = line ?: return myToast("请选择出发和到达站点")
        if (day == 0L) return myToast("请选择出发日期")
        // The day is sent as its milliseconds in decimal text.
        HttpManager.queryDriver(day.toString(), l.id).request(this) { _, data ->
            val shifts = data.orEmpty()
            wheel("选择班次", shifts.map { it.label() }) { rlt ->
                val s = shifts.first { it.label() == rlt }
                // The old seats are cleared before the seat query, so a full shift leaves nothing
                // selected.
                clearShift()
                HttpManager.querySeat(s.id).request(this) { _, info ->
                    val taken = info?.occupied.orEmpty().split(",")
                    // occupied is split on commas, e.g. "1,3" with totalSeat 4 leaves seats 2 and
                    // 4 free, and an empty string leaves every seat free. totalSeat 0 gives an
                    // empty range, where all() is true, so it counts as full.
                    if (info == null || (1..info.totalSeat).all { "$it" in taken }) return@request myToast("该班次已满，请选择其他班次")
                    shift = s
                    seat = info
                    tv_shift.text = rlt
                    // Adds one checkable row per seat, tagged with its number, which seats()
                    // collects; taken seats are disabled.
                    for (n in 1..info.totalSeat) ll_seats.addView((layoutInflater.inflate(R.layout.item_ride_row, ll_seats, false) as CheckedTextView).apply {
                        text = "${n}号座位"
                        tag = n
                        isEnabled = "$n" !in taken
                        // Each toggle reprices, so the price follows the checked seats.
                        setOnClickListener { toggle(); quote() }
                    })
                }
            }
        }
    }

    /**
     * Leaves people and ids alone, so the passenger choice survives a new shift or day.
     */
    private fun clearShift() {
        shift = null
        seat = null
        tv_shift.text = ""
        ll_seats.removeAllViews()
        tv_price.text = ""
    }

    /**
     * Seat numbers of the checked rows in view order, e.g. [2, 4].
     */
    private fun seats() = ll_seats.children.filter { (it as CheckedTextView).isChecked }.map { it.tag }.toList()

    private fun pickPassengers() {
        if (!main.checkLogin()) return
        PassengerDialog().apply {
            arguments = bundleOf("ids" to this@CrossCityFragment.ids)
            setCallback(object : PassengerDialog.Callback {
                override fun onOk(num: Int, ids: String) {
                    people = num
                    this@CrossCityFragment.ids = ids
                    this@CrossCityFragment.tv_passenger.text = "已选${num}人"
                    // A change in the passenger count reprices too.
                    quote()
                }
            })
        }.show(parentFragmentManager, "passenger")
    }

    private fun Site.lonLat() = "$lon,$lat"

    /** The price once there are as many seats as passengers. */
    private fun quote() {
        // Cleared first, so every early return leaves no old price showing.
        tv_price.text = ""
        val s = shift ?: return
        val seats = seats()
        // Example: 2 passengers with 1 seat checked shows no price; checking a second seat sends
        // the request.
        if (people == 0 || seats.size != people) return
        // shift is set only from pickShift, which needs a line, and a line is looked up only once
        // both stations are picked; the !! rely on that.
        HttpManager.queryOrderMoney(line!!.id, start!!.lonLat(), end!!.lonLat(), people, seats.joinToString(","), 1, s.serverCarModelId, seat!!.totalSeat)
            .request(this) { _, data -> tv_price.text = String.format("¥%.2f", data?.optDouble("amount") ?: 0.0) }
    }

    private fun book() {
        if (!main.checkLogin()) return
        val s = shift ?: return myToast("请选择班次")
        val seats = seats()
        // People are checked before seats, so with no passengers the seat message never shows.
        if (people == 0) return myToast("请选择乘车人")
        if (seats.size != people) return myToast("请选择${people}个座位")
        val origin = start!!
        val destination = end!!
        // Straight-line distance between the stations in km: distanceBetween writes metres into
        // the first array slot, e.g. 12500 gives 12.5.
        val km = FloatArray(1).also { Location.distanceBetween(origin.lat, origin.lon, destination.lat, destination.lon, it) }[0] / 1000.0
        showDialog()
        // The departure time joins the day as yyyy-MM-dd with the shift's HH:mm.
        HttpManager.orderCrossCity(s.carId, line!!.id, s.id, s.driverId, km, 1, origin.lat, origin.lon, destination.lat, destination.lon,
            SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day) + " " + s.time, main.lat, main.lon, origin.name, destination.name, origin.name,
            et_remark.text.toString().trim(), people, seats.joinToString(","), ids, 1, s.serverCarModelId, seat!!.totalSeat).request(this) { _, data ->
            clearShift()
            // On success, together with clearShift, the passengers and the remark are reset while
            // the stations, line and day stay, so another shift can be booked on the same route.
            people = 0
            ids = ""
            tv_passenger.text = ""
            et_remark.setText("")
            // Passes id 0 when the response carries no id.
            startActivity<PayCrossActivity>("id" to (data?.optInt("id") ?: 0))
        }
    }
}
