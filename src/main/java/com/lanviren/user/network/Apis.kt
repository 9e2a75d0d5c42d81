/*
 * Gathers the app's network endpoints: a base address, a socket host and port, two share-page
 * templates and a long list of relative request paths. The base address and socket settings are
 * computed once, when the object is first used. Each takes a JVM system property if one is set,
 * and otherwise a built-in default chosen by isTest. The paths carry no host, and BASE_URL's
 * trailing slash lets them be appended without an extra separator.
 */
package com.lanviren.user.network

object Apis {
    /**
     * Each TEST_ and LINE_ pair holds the defaults for one setting. Only the member picked by
     * isTest is used, and only when the matching system property is absent.
     */
    private const val TEST_URL = "http://203.0.113.2/user/"
    private const val LINE_URL = "https://app.example/user/"
    private const val TEST_IP = "203.0.113.2"
    private const val LINE_IP = "203.0.113.1"
    private const val TEST_PORT = 9999
    private const val LINE_PORT = 9999

    /**
     * This is declared above the vals that read it because object properties initialize from top
     * to bottom. Nothing in this object assigns it, so every fallback resolves to a LINE_
     * constant.
     */
    private var isTest = false

    /**
     * This is read only once, during initialization, so setting the api.base property later has no
     * effect. When the property is set, it wins over both defaults.
     */
    val BASE_URL = System.getProperty("api.base") ?: if (isTest) TEST_URL else LINE_URL

    val SOCKET_SERVER = System.getProperty("socket.host") ?: if (isTest) TEST_IP else LINE_IP
    /**
     * A socket.port value that is not a plain integer makes toInt throw NumberFormatException
     * during initialization instead of falling back. For example, "9999" gives 9999 but "abc"
     * fails.
     */
    val SOCKET_PORT = System.getProperty("socket.port")?.toInt() ?: if (isTest) TEST_PORT else LINE_PORT


    /**
     * This is a format template with one %d slot for the user id, so String.format(SHARE_URL, 42)
     * yields a link ending in uid=42&type=1. The private setter means only this object can replace
     * it.
     */
    var SHARE_URL = "https://app.example/sharePage/share/shareIndex.html?uid=%d&type=1"
        private set
    /**
     * This takes two arguments in order: a value for orderId and an integer for orderType. If the
     * second argument is not an integer, String.format throws IllegalFormatConversionException.
     */
    var TRIP_URL = "https://app.example/sharePage/orderShare/index.html?orderId=%s&orderType=%d"
        private set

    /**
     * These paths are relative and have no leading slash, so they resolve under BASE_URL. Because
     * they are const, they can also be used as annotation arguments.
     */
    const val pushOrderTaxi = "api/taxi/pushOrderTaxi"
    const val cancleOrderTaxi = "api/taxi/cancleOrderTaxi"
    const val cancelMoney = "api/taxi/queryCancleAmount"
    const val cancelTaxi = "api/taxi/addCancle"
    const val addTaxiOrder = "api/taxi/taxiOrder"
    const val payTaxiOrder = "api/taxi/payTaxiOrder"
    const val queryCoupon = "api/taxi/queryCoupon"
    const val queryRedMoney = "api/taxi/queryRedMoney"
    const val queryBalance = "api/taxi/queryBalance"

    const val useRecord = "api/order/queryMyTravelRecord"
    const val myOrderList = "api/order/queryMyOrderList"
    const val queryOrderInfo = "api/order/queryOrderInfo"
    const val queryServingOrder = "api/order/queryServingOrder"
    const val queryTrack = "api/order/queryTrack"
    const val complaintService = "api/taxi/complaintService"
    const val orderEvaluate = "api/taxi/orderEvaluate"

    const val createOrder = "api/orderPrivateCar/saveOrderPrivateCar"
    const val orderCharteredCar = "api/orderCharteredCar/orderCharteredCar"
    const val smallLogistics = "api/orderLogistics/smallLogistics"
    const val payOrderLogisticsSpread = "api/orderLogistics/payOrderLogisticsSpread"
    const val queryLogisticsNumber = "api/orderLogistics/queryLogisticsNumber"
    /**
     * Unlike its neighbours, this path starts with base/ rather than api/, and that prefix is part
     * of the request target.
     */
    const val queryPayMoney = "base/orderLogistics/queryPayMoney"
    const val queryLogisticsUnitPrice = "api/orderLogistics/queryLogisticsUnitPrice"
    const val orderCrossCity = "api/orderCrossCity/orderCrossCity"
    const val queryOrderMoney = "base/orderCrossCity/queryOrderMoney"
    const val saveOrderFerry = "api/orderCrossCity/saveOrderFerry"
    const val queryMyCoupons = "api/coupon/queryMyCoupons"

    const val queryMyRedEnvelope = "api/redEnvelope/queryMyRedEnvelope"
    const val queryRedEnvelope = "api/redEnvelope/queryRedEnvelope"
    const val shareRedEnvelope = "api/taxi/shareRedEnvelope"

    const val queryFrequentPassengersList = "api/frequentPassengers/queryFrequentPassengersList"
    const val saveFrequentPassengers = "api/frequentPassengers/saveFrequentPassengers"
    const val delFrequentPassengers = "api/frequentPassengers/delFrequentPassengers"

    /**
     * The login and password-reset paths here use the base/ prefix, while the profile paths that
     * follow use api/.
     */
    const val pwdLogin = "base/user/userLogin"
    const val codeLogin = "base/user/captchaLogin"
    const val oneClickLogin = "base/user/oneClickLogin"
    const val wxLogin = "base/user/wxLogin"
    const val queryUserInfo = "api/user/queryUserInfo"
    const val queryUser = "api/user/queryUser"
    const val queryDriverInfo = "api/driver/queryDriverInfo"
    const val queryDriverEvaluate = "api/driver/queryOrderEvaluate"
    const val forgetPassword = "base/user/forgetPassword"
    const val updatePassword = "api/user/updatePassword"
    const val updatePhone = "api/user/updatePhone"
    const val bindingPhone = "api/user/bindingPhone"
    const val updateInfo = "api/user/updateInfo"
    const val feedback = "api/feedback/feedback"
    const val depositBalance = "api/user/depositBalance"
    const val queryRealName = "api/user/queryRealName"
    const val checkCaptcha = "api/user/checkCaptcha"
    const val realName = "api/user/verified"
    const val queryWithdrawal = "api/withdrawal/queryWithdrawal"
    const val withdrawal = "api/withdrawal/withdrawal"
    const val cancellation = "api/user/cancellation"
    const val setEmergency = "api/user/setUrgentUser"

    const val queryGoods = "api/integralGoods/queryGoods"
    const val queryGoodsInfo = "api/integralGoods/queryGoodsInfo"
    const val addIntegralOrder = "api/integralGoods/addIntegralOrder"
    const val queryConvertHistory = "api/integralGoods/queryConvertHistory"

    const val leaveMessage = "api/problem/leaveMessage"
    const val queryProblems = "api/problem/queryProblems"

    const val msgNotice = "api/systemNotice/queryNotices"
    const val queryUnReadNum = "api/systemNotice/queryNoReadNoticeNum"
    const val readSystemNotice = "api/systemNotice/readSystemNotice"
    const val clearSystemNotice = "api/systemNotice/clearSystemNotice"
    const val delSystemNotice = "api/systemNotice/delSystemNotice"

    const val delMyCoupon = "api/coupon/delMyCoupon"
    const val giveCoupon = "api/coupon/handselCoupon"

    const val queryNewData = "base/version/queryNewData1"
    const val queryNotices = "base/notice/queryNotices"
    const val queryBusiness = "base/openCity/queryBusiness"
    const val isOpenCity = "base/openCity/openCity"
    const val queryOpenCity = "base/openCity/queryOpenCity"
    const val queryBusinessById = "base/openCity/queryBusinessById"
    const val queryServerCarModels = "base/serverCarModel/queryServerCarModels"
    const val queryServerCarModel = "base/serverCarModel/queryServerCarModel"
    const val queryLines = "base/line/queryLines"
    const val querySite = "base/site/querySite"
    const val queryLocation = "base/site/queryLocation"
    /**
     * getPhone and queryPhones, further down, hold the same string, so both names reach one
     * endpoint.
     */
    const val getPhone = "base/phone/queryPhones"
    const val judgingTheCity = "base/orderLogistics/judgingTheCity"
    const val queryRegions = "base/orderLogistics/queryRegions"
    const val areaMonitoring = "base/site/areaMonitoring"
    const val queryPhones = "base/phone/queryPhones"
    const val queryCustomerPhone = "base/phone/queryCustomerPhone"
    /**
     * This is named in upper case, unlike the other paths, but it is the same kind of relative
     * path.
     */
    const val GET_CODE = "base/queryCaptcha"

    /**
     * These netty paths are plain relative strings like the rest, and in this object they do not
     * involve SOCKET_SERVER or SOCKET_PORT.
     */
    const val trippingInfo = "api/netty/queryOrderServer"
    const val queryEndPush = "api/netty/queryEndPush"
    const val getAds = "base/advertisement/queryByType"
    const val H5_URL = "base/agreement/queryByType"
    const val getDriverNum = "base/driver/queryIdleDriver"
    const val queryDriver = "base/lineSite/queryDriver"
    const val querySeat = "base/lineSite/querySeat"
}
