/*
 * Hosts the home screen: a drawer of account entries over a ViewPager of service modules, which
 * are built from a list of Function entries by module id. Launched without "isOpen", it asks for
 * fine location permission and locates first. Otherwise initView builds the pages straight from
 * the intent extras. initTwoView fills titles and fragments, installs the pager adapter and then
 * calls initTab, which routes tab selections by module id to the real pager. A city picked under
 * request 501 relaunches this activity with the new modules, settings under 500 reset login state,
 * and onResume refreshes account data when checkLogin(false) passes.
 */
package com.lanviren.user.ui

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import cn.sinata.rxnetty.NettyClient
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.invisible
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.flyco.tablayout.listener.OnTabSelectListener
import com.lanviren.user.FBApplication
import com.lanviren.user.R
import com.lanviren.user.dialog.AlertDialog
import com.lanviren.user.dialog.UserRuleDialog
import com.lanviren.user.network.HttpManager
import com.lanviren.user.network.entity.Function
import com.lanviren.user.network.entity.Message
import com.lanviren.user.network.entity.UserInfo
import com.lanviren.user.network.request
import com.lanviren.user.ui.login.LoginActivity
import com.lanviren.user.ui.logistics.LogisticsFragment
import com.lanviren.user.ui.mine.FeedbackActivity
import com.lanviren.user.ui.mine.MsgActivity
import com.lanviren.user.ui.mine.MyCouponActivity
import com.lanviren.user.ui.mine.OrderActivity
import com.lanviren.user.ui.mine.PassengersActivity
import com.lanviren.user.ui.mine.SafetyActivity
import com.lanviren.user.ui.mine.ScoreActivity
import com.lanviren.user.ui.mine.ServiceActivity
import com.lanviren.user.ui.mine.SettingActivity
import com.lanviren.user.ui.mine.ShareAppActivity
import com.lanviren.user.ui.mine.UserInfoActivity
import com.lanviren.user.ui.mine.WalletActivity
import com.lanviren.user.ui.trip.MapTripFragment
import com.lanviren.user.utils.PlaceHolderFragment
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class MainActivity : TransparentStatusBarActivity() {

    /**
     * Null until initView or initTwoView assigns it; later reads use !!, so they depend on one of
     * those having run.
     */
    private var func: List<Function>? = null

    /**
     * Taken from the "isOpen" extra or from initTwoView; when false the screen falls back to
     * default titles plus the city alert.
     */
    var isOpen = false

    /**
     * A value of 0.0 here, like lon, counts as missing, and initView then substitutes the
     * application-wide coordinates.
     */
    var lat = 0.0

    var lon = 0.0

    var startLat = 0.0

    var startLon = 0.0

    /**
     * Filled by queryUserInfo; the drawer entries that read it do nothing while it is still null.
     */
    var userInfo: UserInfo? = null

    var startName = ""

    /**
     * Tab labels. When func is non-empty they come from func in the same order, so a tab position
     * also indexes func.
     */
    private val titles = ArrayList<String>()

    /**
     * True when the serving-order query returns a non-empty list; resetLogin clears it.
     */
    var isTripping = false

    var phoneEmergency = ""

    /**
     * One instance serves module ids 1 and 2; tab selection switches it between them with
     * changeType.
     */
    val taxiFragment by lazy { MapTripFragment() }

    private val crossCityFragment by lazy(CrossCityFragmentFactory)

    private val logisticsFragment by lazy { LogisticsFragment() }

    private val charterFragment by lazy(CharterFragmentFactory)

    /**
     * Pages of mViewPager. The contains checks keep the taxi and logistics pages single, while ids
     * 3 and 6 add a page for each occurrence.
     */
    val fragments = arrayListOf<Fragment>()

    /**
     * Filled in together with user by the agreement responses; showPrivacyAgreement waits until
     * both are non-empty.
     */
    var privacy = ""

    var user = ""

    override fun initClick() {
        //右侧我的图标
        iv_mine.setOnClickListener {
            // iv_mine is selected only while updateTitleVisibility is in its isChange mode, and
            // then the icon acts as a back button for the current page.
            if (iv_mine.isSelected) {
                // Any page that is not the map fragment falls through to
                // logisticsFragment.back(false), cross-city and charter pages included.
                when (fragments[mViewPager.currentItem]) {
                    is MapTripFragment -> taxiFragment.back()
                    else -> logisticsFragment.back(false)
                }
            } else {
                // The drawer opens only when checkLogin() returns true. openDrawer still works
                // although initTwoView locks the drawer closed against swipes.
                if (checkLogin()) {
                    if (!drawer_main.isDrawerOpen(Gravity.START)) {
                        drawer_main.openDrawer(Gravity.START)
                    }
                }
            }
        }
        //我的积分
        tv_score.setOnClickListener {
            userInfo?.let { userInfo ->
                startActivity<ScoreActivity>("score" to userInfo.integral)
            }
        }
        //我的订单
        tv_order.setOnClickListener {
            startActivity<OrderActivity>()
        }
        //设置
        tv_setting.setOnClickListener {
            // Request 500 is handled in onActivityResult; an empty phone is sent while userInfo is
            // null.
            startActivityForResult<SettingActivity>(500, "phone" to (userInfo?.phone ?: ""))
        }
        //选择城市
        tv_city.setOnClickListener {
            startActivityForResult<ChooseCityActivity>(501)
        }
        //编辑用户资料
        iv_header_home.setOnClickListener {
            userInfo?.let { userInfo ->
                startActivity<UserInfoActivity>(
                    "nickName" to userInfo.nickName
                    , "avatar" to userInfo.avatar
                    , "birthday" to userInfo.birthday
                    , "sex" to userInfo.sex
                )
            }
        }
        //优惠券
        tv_coupon.setOnClickListener {
            startActivity<MyCouponActivity>()
        }
        //安全界面
        tv_safe.setOnClickListener {
            userInfo?.let { userInfo ->
                startActivity<SafetyActivity>(
                    "state" to userInfo.verified
                    , "emergency" to userInfo.emergencyContact
                    , "phone" to userInfo.emergencyContactNumber
                    , "myPhone" to userInfo.phone
                )
            }
        }
        //我的钱包
        tv_wallet.setOnClickListener {
            userInfo?.let { userInfo ->
                startActivity<WalletActivity>("balance" to userInfo.balance)
            }
        }
        //常用乘客
        tv_passenger.setOnClickListener {
            startActivity<PassengersActivity>()
        }
        //开发票
        tv_invoice.setOnClickListener {
            myToast("请联系客服索要发票")
        }
        //分享
        tv_share.setOnClickListener {
            startActivity<ShareAppActivity>()
        }
        //扫一扫
        iv_scan.setOnClickListener(ScanClick(this))
        //消息
        iv_msg.setOnClickListener {
            if (checkLogin()) {
                startActivity<MsgActivity>()
            }
        }
        //意见反馈
        tv_feed_back.setOnClickListener {
            startActivity<FeedbackActivity>()
        }
        //客服界面
        tv_service.setOnClickListener {
            startActivity<ServiceActivity>()
        }
    }

    override fun initView() {
        titleBar.gone()
        cl_title.gone()
        // A missing extra becomes an empty list, so func is non-null from here on.
        func = intent.getParcelableArrayListExtra<Function>("func") ?: arrayListOf()
        isOpen = intent.getBooleanExtra("isOpen", false)
        lat = intent.getDoubleExtra("lat", 0.0)
        lon = intent.getDoubleExtra("lon", 0.0)
        if (!isOpen) {
            initLocation {
                //定位后按所在城市加载模块
                initLocationS(LocatedModulesCallback(this))
            }
        } else {
            cl_title.visible()
            // A zero coordinate is read as missing and replaced, for example lat 0.0 becomes
            // FBApplication.lat.
            initTwoView(
                isOpen
                , func ?: arrayListOf()
                , if (lat == 0.0) FBApplication.lat else lat
                , if (lon == 0.0) FBApplication.lon else lon
            )
        }
    }

    /**
     * Appends to titles and fragments rather than clearing them, so the pager and tabs reflect
     * everything added so far.
     */
    fun initTwoView(open: Boolean, functions: List<Function>, latNow: Double, lonNow: Double) {
        func = functions
        isOpen = open
        lat = latNow
        lon = lonNow
        tv_city.text = FBApplication.chooseCityName
        if (isOpen) {
            if (func!!.isNotEmpty()) {
                getPhone()
                getAgreement()
                titles.addAll(func!!.map { it.name })
                func!!.forEach {
                    // Example: ids [1, 2, 4] give three titles but only two pages, [taxi,
                    // logistics]; tabs 0 and 1 both land on the taxi page through indexOf.
                    when (it.id) {
                        in 1..2 -> {
                            if (!fragments.contains(taxiFragment)) {
                                fragments.add(taxiFragment)
                            }
                        }
                        3 -> fragments.add(crossCityFragment)
                        in 4..5 -> {
                            if (!fragments.contains(logisticsFragment)) {
                                fragments.add(logisticsFragment)
                            }
                        }
                        6 -> fragments.add(charterFragment)
                    }
                }
            } else {
                // This fallback has three titles but a single page. func is empty here, so initTab
                // returns before installing the tab listener.
                titles.addAll(arrayOf("专车", "直通车", "包车"))
                fragments.add(taxiFragment)
                showAlert()
            }
        } else {
            titles.addAll(arrayOf("专车", "直通车", "包车"))
            fragments.add(taxiFragment)
            showAlert()
        }
        drawer_main.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        mViewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, 0) {

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            // Leaving this empty keeps each page's fragment alive when it scrolls away.
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                //不销毁页面
            }

            // POSITION_NONE makes every notifyDataSetChanged query each page's position again.
            override fun getItemPosition(`object`: Any): Int {
                return PagerAdapter.POSITION_NONE
            }
        }
        initTab()
        NettyClient.getInstance().startService()
    }


    private fun initLocation(function: () -> Unit) {
        // A denial stored earlier skips the prompt and builds the default screen with no modules.
        // On a fresh denial, the flag is stored first and then the same default screen is built.
        if (!RxPermissions(this).isGranted(
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) && SPUtils.instance().getBoolean("isRefusePermissionLocation")
        ) {
            initTwoView(false, arrayListOf(), 0.0, 0.0)
        } else {
            RxPermissions(this)
                .request(android.Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe {
                    if (it) {
                        function()
                    } else {
                        SPUtils.instance().put("isRefusePermissionLocation", true).apply()
                        initTwoView(false, arrayListOf(), 0.0, 0.0)
                    }
                }.onBindHelper()
        }
    }

    private fun showAlert() {
        // Dismissing the alert always opens the city chooser, and a cancelled choice shows this
        // alert again from onActivityResult.
        val dialog = AlertDialog()
        dialog.setDismissCallback(object : AlertDialog.OnDismiss {
            override fun onDismiss() {
                startActivityForResult<ChooseCityActivity>(501)
            }
        })
        dialog.show(supportFragmentManager, "city")
    }

    private fun initTab() {
        // These placeholders, one per title, only drive the tab strip's fake_viewpager; the real
        // pages live in mViewPager.
        val views = ArrayList<Fragment>()
        titles.forEach { _ ->
            views.add(PlaceHolderFragment())
        }
        tabView.setViewPager(fake_viewpager, titles.toTypedArray(), this, views)
        tabView.currentTab = 0
        // With no modules, neither the tab listener nor the offscreen limit is set.
        if (func!!.isEmpty()) return
        // The first module decides the initial state: the map fragment gets the first id as its
        // type, any other first page shows the top divider; the tip is as updateTip sets it.
        updateTip(func!![0].id)
        if (fragments[0] is MapTripFragment) {
            taxiFragment.type = func!![0].id
        } else {
            line_top.visible()
            if (fragments[0] is LogisticsFragment) {
                logisticsFragment.type = func!![0].id
            }
        }
        tabView.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                //加载状态改变时,首页提示也应改变
                updateTip(func!![position].id)
                // position indexes func directly, which relies on titles having been built from
                // func in the same order.
                when (func!![position].id) {
                    1 -> {
                        Log.e("OKLog", "当前模块为：专车")
                        line_top.gone()
                        mViewPager.currentItem = fragments.indexOf(taxiFragment)
                        taxiFragment.changeType(1)
                    }
                    2 -> {
                        line_top.gone()
                        Log.e("OKLog", "当前模块为：出租车")
                        mViewPager.currentItem = fragments.indexOf(taxiFragment)
                        taxiFragment.changeType(2)
                    }
                    3 -> {
                        line_top.visible()
                        Log.e("OKLog", "当前模块为：直通车")
                        mViewPager.currentItem = fragments.indexOf(crossCityFragment)
                        // Passing false, false shows the title bar in normal mode: iv_mine is
                        // unselected and the city and right-hand icons are visible.
                        updateTitleVisibility(false, false)
                    }
                    4 -> {
                        Log.e("OKLog", "当前模块为：同城物流")
                        mViewPager.currentItem = fragments.indexOf(logisticsFragment)
                        taxiFragment.checkBack()
                        logisticsFragment.changeType(4)
                    }
                    5 -> {
                        Log.e("OKLog", "当前模块为：跨城物流")
                        mViewPager.currentItem = fragments.indexOf(logisticsFragment)
                        taxiFragment.checkBack()
                        logisticsFragment.changeType(5)
                    }
                    6 -> {
                        Log.e("OKLog", "当前模块为：包车")
                        mViewPager.currentItem = fragments.indexOf(charterFragment)
                        taxiFragment.checkBack()
                    }
                }
            }

            override fun onTabReselect(position: Int) {

            }
        })
        // Setting the limit to the page count keeps every page attached while switching.
        mViewPager.offscreenPageLimit = fragments.size
    }

    private fun getPhone() {
        // Uses the chosen city's code, so the number returned depends on
        // FBApplication.chooseCityCode at call time.
        HttpManager.getPhone(FBApplication.chooseCityCode).defaultScheduler()
            .subscribe(PhoneSubscriber(this, true, this, this))
    }

    fun queryTripping() {
        HttpManager.queryServingOrder().request(this, false) { _, data ->
            isTripping = !data.isNullOrEmpty()
        }
    }

    private fun queryUserInfo() {
        HttpManager.queryUserInfo().request(this) { _, data ->
            userInfo = data
            // When data is null, userInfo is cleared but the avatar and the application-wide phone
            // values are left as they were.
            data?.let {
                iv_header_home.setImageURI(it.avatar)
                FBApplication.phone = it.phone
                FBApplication.emergency = it.emergencyContactNumber
            }
        }
    }

    private fun queryUnReadNum() {
        HttpManager.queryUnReadNum().request(this, false) { _, data ->
            iv_msg.isSelected = (data?.get("num")?.asInt ?: 0) > 0
        }
    }

    private fun updateTip(moduleId: Int) {
        // Only ids 1 and 2 show the tip; for example id 3 hides it.
        if (moduleId > 2) {
            tv_tip.gone()
        } else {
            tv_tip.visible()
        }
    }

    fun updateLogisticsTitle(show: Boolean) {
        tv_logistics_title.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun updateTabVisibility(show: Boolean) {
        tabView.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun updateTipAlpha(alpha: Float) {
        tv_tip.alpha = alpha
    }

    fun updateTipText(text: String) {
        tv_tip.text = text
    }

    fun updateTitleVisibility(isHide: Boolean, isChange: Boolean) {
        cl_title.visibility = if (isHide) View.GONE else View.VISIBLE
        // The isChange mode marks iv_mine selected, and both initClick and onBackPressed read that
        // flag to route back actions to the current page.
        if (isChange) {
            iv_mine.isSelected = true
            tv_city.invisible()
            cl_right.gone()
        } else {
            iv_mine.isSelected = false
            tv_city.visible()
            cl_right.visible()
        }
    }

    private fun getAgreement() {
        // Once the stored "isAgree" flag is set, ads are fetched straight away, but only for an
        // open city.
        if (!SPUtils.instance().getBoolean("isAgree", false)) {
            //获取隐私和使用条例
            // Each response calls showPrivacyAgreement, and the dialog appears only on the call
            // that finds both texts loaded.
            HttpManager.getH5(1).defaultScheduler()
                .subscribe(PrivacyAgreementSubscriber(this, true, this, this))
            HttpManager.getH5(2).defaultScheduler()
                .subscribe(UserAgreementSubscriber(this, true, this, this))
        } else if (isOpen) {
            //获取广告
            getAds()
        }
    }

    fun showPrivacyAgreement() {
        if (privacy.isNotEmpty() && user.isNotEmpty()) {
            val dialog = UserRuleDialog()
            dialog.arguments =
                bundleOf("privacy" to privacy, "user" to user)
            dialog.setDismissCallback(object : UserRuleDialog.OnDismiss {
                override fun onDismiss() {
                    // Dismissing the dialog without the flag having been stored closes the
                    // activity; with the flag stored, ads are fetched instead.
                    if (!SPUtils.instance().getBoolean("isAgree", false)) {
                        finish()
                    } else {
                        //获取广告
                        getAds()
                    }
                }
            })
            dialog.show(supportFragmentManager, "rule")
        }
    }

    private fun getAds() {
        HttpManager.getAds(1, FBApplication.chooseCityCode).defaultScheduler()
            .subscribe(AdsSubscriber<Message>(this, true, this, this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Settings returning OK always resets login state, and opens the login screen only when
        // the "toLogin" extra is true.
        if (requestCode == 500 && resultCode == Activity.RESULT_OK) {
            resetLogin()
            if (data != null && data.getBooleanExtra("toLogin", false))
                startActivity<LoginActivity>()
        } else if (requestCode == 501) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The relaunch passes "isOpen" true, so the new instance skips locating and builds
                // its pages from the returned modules, while finish closes this one.
                startActivity<MainActivity>(
                    "isOpen" to true
                    , "func" to data.getParcelableArrayListExtra<Function>("func")
                    , "lat" to data.getDoubleExtra("lat", 0.0)
                    , "lon" to data.getDoubleExtra("lon", 0.0)
                )
                finish()
            } else {
                // A cancelled or empty choice shows the alert again unless the city is open and
                // already has modules, so the user stays in the city-choice loop until a city is
                // chosen.
                if (!isOpen || func!!.isEmpty())
                    showAlert()
            }
        }
    }

    //退出登录或新登进
    fun resetLogin() {
        // The driver count is refreshed only when the taxi page is part of fragments.
        drawer_main.closeDrawer(Gravity.START)
        isTripping = false
        if (fragments.contains(taxiFragment))
            taxiFragment.getDriverNum()
    }

    override fun onResume() {
        super.onResume()
        refreshInfo()
    }

    fun refreshInfo() {
        // The three queries run only when checkLogin(false) returns true, and they run on every
        // resume.
        if (checkLogin(false)) {
            queryTripping()
            queryUserInfo()
            queryUnReadNum()
        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_main
    }

    override fun onBackPressed() {
        // Order matters here: an open drawer closes first, then a logistics page in back mode
        // steps back. Only after both checks does taxiFragment.checkBack() decide whether the
        // activity may leave.
        if (drawer_main.isDrawerOpen(Gravity.START)) {
            drawer_main.closeDrawer(Gravity.START)
        } else {
            if (iv_mine.isSelected) {
                val currentFragment = fragments[mViewPager.currentItem]
                if (currentFragment is LogisticsFragment) {
                    logisticsFragment.back(false)
                    return
                }
            }
            if (taxiFragment.checkBack()) super.onBackPressed()
        }
    }

    /**
     * Created on first access, which means the call in onDestroy creates a client even if locating
     * never ran.
     */
    private val aMapLocationClient by lazy {
        AMapLocationClient(this)
    }

    /**
     * This is a one-shot, high-accuracy fix with mock locations rejected. The listener stores the
     * located city, checks that it is open and passes its modules to the callback.
     */
    fun initLocationS(function: (Boolean, List<Function>) -> Unit) {
        // A new list handed to the listener, separate from the func field it shadows.
        val func = ArrayList<Function>()
        val aMapLocationClientOption = AMapLocationClientOption()
        aMapLocationClientOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        aMapLocationClientOption.isMockEnable = false
        aMapLocationClientOption.isOnceLocation = true
        aMapLocationClient.setLocationOption(aMapLocationClientOption)
        aMapLocationClient.setLocationListener(CityLocationListener(this, func, function))
        aMapLocationClient.startLocation()//启动定位
    }

    override fun onDestroy() {
        super.onDestroy()
        aMapLocationClient.onDestroy()
    }
}
