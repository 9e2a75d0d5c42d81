/*
 * Declares the app's HTTP endpoints as a Retrofit interface, whose generated implementation turns
 * each call into a POST request. The returned Flowable is cold: nothing is sent until it is
 * subscribed, and each new subscription sends the request again. Most methods are form-encoded, so
 * each @Field argument becomes one name=value pair in the body, and relative paths resolve against
 * the Retrofit instance's base URL. Every method returns Flowable<ResultData<T>>, where T is the
 * payload type: a typed entity, a list of them, an Int, or a raw Gson JsonObject left for the
 * caller to read. Most api/ methods also take sign and appid fields that the caller must compute
 * and pass; no base/ method does.
 */
package com.lanviren.user.network

import cn.sinata.xldutils.data.ResultData

import com.lanviren.user.network.entity.Anchor
import com.lanviren.user.network.entity.CarPrice
import com.lanviren.user.network.entity.City
import com.lanviren.user.network.entity.Coupon
import com.lanviren.user.network.entity.DriverInfo
import com.lanviren.user.network.entity.Evaluation
import com.lanviren.user.network.entity.Function
import com.lanviren.user.network.entity.Goods
import com.lanviren.user.network.entity.Line
import com.lanviren.user.network.entity.Message
import com.lanviren.user.network.entity.OpenCity
import com.lanviren.user.network.entity.Order
import com.lanviren.user.network.entity.OrderPayBean
import com.lanviren.user.network.entity.Passenger
import com.lanviren.user.network.entity.Phone
import com.lanviren.user.network.entity.Point
import com.lanviren.user.network.entity.RealName
import com.lanviren.user.network.entity.SeatInfo
import com.lanviren.user.network.entity.ServiceRecord
import com.lanviren.user.network.entity.Shift
import com.lanviren.user.network.entity.TrippingInfo
import com.lanviren.user.network.entity.UserInfo
import com.lanviren.user.network.entity.VersionData
import com.lanviren.user.network.entity.WalletRecord
import com.google.gson.JsonObject

import io.reactivex.Flowable

import java.util.ArrayList

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiService {

    /**
     * 验证码登录
     */
    @FormUrlEncoded
    @POST("base/user/captchaLogin")
    fun codeLogin(@Field("phone") phone: String, @Field("code") code: String, @Field("registAreaCode") registAreaCode: String?,@Field("registIp") registIp:String?): Flowable<ResultData<JsonObject>>

    /**
     * 密码登录
     */
    @FormUrlEncoded
    @POST("base/user/userLogin")
    fun pwdLogin(@Field("phone") phone: String, @Field("password") password: String): Flowable<ResultData<JsonObject>>

    /**
     * 微信登录
     */
    @FormUrlEncoded
    @POST("base/user/wxLogin")
    fun wxLogin(@Field("openid") openid:String?, @Field("registAreaCode") registAreaCode: String,
                @Field("unionid") unionid:String?, @Field("avatar") avatar:String?, @Field("nickName") nickName:String?,@Field("sex") sex:Int?,
                @Field("type") type:Int=1): Flowable<ResultData<JsonObject>>

    /**
     * 一键登录
     */
    @FormUrlEncoded
    @POST("base/user/oneClickLogin")
    fun oneClickLogin(@Field("accessToken") accessToken: String, @Field("androidOrIos") androidOrIos: String="android"): Flowable<ResultData<JsonObject>>

    /**
     * 获取验证码
     */
    @FormUrlEncoded
    @POST("base/queryCaptcha")
    fun getCode(@Field("phone") phone: String, @Field("type") type: Int): Flowable<ResultData<JsonObject>>

    /**
     * 忘记密码
     */
    @FormUrlEncoded
    @POST("base/user/forgetPassword")
    fun forgetPassword(@Field("code") code: String,@Field("password") password: String,@Field("phone") phone: String): Flowable<ResultData<JsonObject>>

    /**
     * 获取首页开通城市
     */
    @POST("base/openCity/queryOpenCity")
    fun queryOpenCity(): Flowable<ResultData<ArrayList<OpenCity>>>

    /**
     * 查通知
     */
    @FormUrlEncoded
    @POST("base/notice/queryNotices")
    fun queryNotices(@Field("type") type: Int): Flowable<ResultData<ArrayList<Message>>>

    /**
     * 查找线路
     */
    @FormUrlEncoded
    @POST("base/line/queryLines")
    fun queryLines(@Field("startId") startId: Int,@Field("endId") endId: Int): Flowable<ResultData<ArrayList<Line>>>

    /**
     * 查找乘车点
     */
    @FormUrlEncoded
    @POST("base/site/querySite")
    fun querySite(@Field("startSiteId") startSiteId: Int?): Flowable<ResultData<ArrayList<City>>>

    /**
     * 查询业务
     */
    @FormUrlEncoded
    @POST("base/openCity/queryBusiness")
    fun queryBusiness(@Field("city") city: String, @Field("district") district: String, @Field("province") province: String): Flowable<ResultData<ArrayList<Function>>>

    /**
     * 查询业务详情
     */
    @FormUrlEncoded
    @POST("base/openCity/queryBusinessById")
    fun queryBusinessById(@Field("id") id: Int): Flowable<ResultData<ArrayList<Function>>>

    /**
     * 查询乘车班次
     */
    @FormUrlEncoded
    @POST("base/lineSite/queryDriver")
    fun queryDriver(@Field("day") day: String,@Field("lineId") lineId: Int, @Field("driverId") driverId: Int?): Flowable<ResultData<ArrayList<Shift>>>

    /**
     * 查询班次车辆座次
     */
    @FormUrlEncoded
    @POST("base/lineSite/querySeat")
    fun querySeat(@Field("id") id: Int): Flowable<ResultData<SeatInfo>>

    /**
     * 生成跨城订单
     */
    @FormUrlEncoded
    @POST("api/orderCrossCity/orderCrossCity")
    fun orderCrossCity(@Field("carId") carId: Int,
                       @Field("lineId") lineId: Int,
                       @Field("lineShiftDriverId") lineShiftDriverId: Int,
                       @Field("driverId") driverId: Int,
                       @Field("distance") distance: Double,
                       @Field("orderSource") orderSource: Int,
                       @Field("startLat") startLat: Double,
                       @Field("startLon") startLon: Double,
                       @Field("endLat") endLat: Double,
                       @Field("endLon") endLon: Double,
                       @Field("travelTime") travelTime: String,
                       @Field("placementLat") placementLat: Double,
                       @Field("placementLon") placementLon: Double,
                       @Field("startAddress") startAddress: String,
                       @Field("endAddress") endAddress: String,
                       @Field("placementAddress") placementAddress: String,
                       @Field("remark") remark: String?,
                       @Field("peopleNumber") peopleNumber: Int,
                       @Field("seatNumber") seatNumber: String,
                       @Field("frequentPassengersId") frequentPassengersId: String,
                       @Field("travelMode") travelMode: Int,
                       @Field("serverCarModelId") serverCarModelId: Int,
                       @Field("totalSeat") totalSeat: Int,
                       @Field("sign") sign: String,
                       @Field("appid") appid: String
    ): Flowable<ResultData<JsonObject>>

    /**
     * 查营运中订单
     */
    @FormUrlEncoded
    @POST("api/order/queryServingOrder")
    fun queryTripping(@Field("sign") sign: String,@Field("appid") appid: String): Flowable<ResultData<ArrayList<Order>>>

    /**
     * 查询我的订单列表
     */
    @FormUrlEncoded
    @POST("api/order/queryMyOrderList")
    fun myOrderList(@Field("pageNum") pageNum: Int,@Field("size") size: Int, @Field("type") type: Int,@Field("sign") sign: String,@Field("appid") appid: String): Flowable<ResultData<ArrayList<Order>>>

    /**
     * 查询投诉建议
     */
    @FormUrlEncoded
    @POST("api/problem/queryProblems")
    fun queryProblems(@Field("pageNum") pageNum: Int,@Field("size") size: Int, @Field("sign") sign: String,@Field("appid") appid: String): Flowable<ResultData<ArrayList<ServiceRecord>>>

    /**
     * 查询通知
     */
    @FormUrlEncoded
    @POST("api/systemNotice/queryNotices")
    fun msgNotice(@Field("pageNum") pageNum: Int,@Field("size") size: Int, @Field("type") type: Int,@Field("sign") sign: String,@Field("appid") appid: String): Flowable<ResultData<ArrayList<Message>>>

    /**
     * 查询我的钱包记录
     */
    @FormUrlEncoded
    @POST()
    fun walletRecord(@Url url: String,@Field("pageNum") pageNum: Int,@Field("size") size: Int, @Field("sign") sign: String,@Field("appid") appid: String): Flowable<ResultData<ArrayList<WalletRecord>>>

    /**
     * 查实名认证
     */
    @FormUrlEncoded
    @POST("api/user/queryRealName")
    fun queryRealName(@Field("sign") sign: String,@Field("appid") appid: String): Flowable<ResultData<RealName>>

    /**
     * 获取跳转H5的url
     */
    @FormUrlEncoded
    @POST("base/agreement/queryByType")
    fun getH5(@Field("type") type: Int): Flowable<ResultData<JsonObject>>

    /**
     * 查询用户信息
     */
    @FormUrlEncoded
    @POST("api/user/queryUser")
    fun queryUser(@Field("phone") phone: String, @Field("sign") sign: String,@Field("appid") appid: String): Flowable<ResultData<UserInfo>>

    /**
     * 查询用户信息
     */
    @FormUrlEncoded
    @POST("api/user/queryUserInfo")
    fun queryUserInfo(@Field("sign") sign: String,@Field("appid") appid: String): Flowable<ResultData<UserInfo>>

    /**
     * 按类型查询广告
     */
    @FormUrlEncoded
    @POST("base/advertisement/queryByType")
    fun getAds(@Field("type") type: Int, @Field("code") code: String): Flowable<ResultData<ArrayList<Message>>>

    /**
     * 订单详情
     */
    @FormUrlEncoded
    @POST("api/order/queryOrderInfo")
    fun queryOrderInfo(
        @Field("orderId") orderId: Int,
        @Field("orderType") orderType: Int,
        @Field("sign") sign: String,
        @Field("appid") appid: String
    ): Flowable<ResultData<Order>>

    /**
     * 查询车型
     */
    @FormUrlEncoded
    @POST("base/serverCarModel/queryServerCarModel")
    fun queryServerCarModel(@Field("startLonLat") startLonLat: String, @Field("endLonLat") endLonLat: String, @Field("type") type: Int): Flowable<ResultData<ArrayList<CarPrice>>>

    /**
     * 查询所有车型
     */
    @POST("base/serverCarModel/queryServerCarModels")
    fun queryServerCarModels(): Flowable<ResultData<ArrayList<CarPrice>>>

    /**
     * 查询跨城订单价格
     */
    @FormUrlEncoded
    @POST("base/orderCrossCity/queryOrderMoney")
    fun queryOrderMoney(
        @Field("lineId") lineId: Int,
        @Field("startLonLat") startLonLat: String,
        @Field("endLonLat") endLonLat: String,
        @Field("peopleNumber") peopleNumber: Int,
        @Field("seatNumber") seatNumber: String,
        @Field("travelMode") travelMode: Int,
        @Field("serverCarModelId") serverCarModelId: Int,
        @Field("totalSeat") totalSeat: Int
    ): Flowable<ResultData<JsonObject>>

    /**
     * 参考价格
     */
    @FormUrlEncoded
    @POST("base/orderLogistics/queryPayMoney")
    fun queryPayMoney(@Field("endAddress") endAddress: String, @Field("startLonLat") startLonLat: String, @Field("number") number: Int,@Field("type") type: Int): Flowable<ResultData<JsonObject>>

    /**
     * 查询电话
     */
    @FormUrlEncoded
    @POST("base/phone/queryPhones")
    fun queryPhones(@Field("code") code: String): Flowable<ResultData<ArrayList<Phone>>>

    /**
     * 查询电话
     */
    @FormUrlEncoded
    @POST("base/phone/queryPhones")
    fun getPhone(@Field("code") code: String): Flowable<ResultData<ArrayList<Phone>>>

    /**
     * 查询货运城市
     */
    @FormUrlEncoded
    @POST("base/orderLogistics/queryRegions")
    fun queryRegions(@Field("parentId") parentId: Int): Flowable<ResultData<ArrayList<City>>>

    /**
     * 查询货运单价
     */
    @FormUrlEncoded
    @POST("api/orderLogistics/queryLogisticsUnitPrice")
    fun queryLogisticsUnitPrice(@Field("endAddress") endAddress: String,
                                @Field("startLonLat") startLonLat: String,
                                @Field("type") type: Int,@Field("sign") sign: String,@Field("appid") appid: String): Flowable<ResultData<JsonObject>>

    /**
     * 支付货运订单差价
     */
    @FormUrlEncoded
    @POST("api/orderLogistics/payOrderLogisticsSpread")
    fun payOrderLogisticsSpread(
        @Field("orderId") orderId: Int,
        @Field("payType") payType: Int,
        @Field("type") type: Int,
        @Field("sign") sign: String,
        @Field("appid") appid: String
    ): Flowable<ResultData<OrderPayBean>>

    /**
     * 包车提交订单
     */
    @FormUrlEncoded
    @POST("api/orderCharteredCar/orderCharteredCar")
    fun orderCharteredCar(
        @Field("carTime") carTime: Int,
        @Field("travelTime") travelTime: String?,
        @Field("placeLonLat") placeLonLat: String,
        @Field("contactPerson") contactPerson: String,
        @Field("contactPhone") contactPhone: String,
        @Field("modelUse") modelUse: String,
        @Field("peopleNumber") peopleNumber: Int,
        @Field("serverCarModelId") serverCarModelId: Int,
        @Field("sign") sign: String,
        @Field("appid") appid: String
    ): Flowable<ResultData<JsonObject>>

    /**
     * 查询订单轨迹
     */
    @FormUrlEncoded
    @POST("api/order/queryTrack")
    fun queryTrack(@Field("orderId") orderId: Int, @Field("orderType") orderType: Int, @Field("sign") sign: String,@Field("appid") appid: String): Flowable<ResultData<ArrayList<Point>>>

    /**
     * 查询站点位置
     */
    @FormUrlEncoded
    @POST("base/site/queryLocation")
    fun queryLocation(@Field("siteId") id: Int): Flowable<ResultData<ArrayList<Anchor>>>

    /**
     * 查询空闲司机
     */
    @FormUrlEncoded
    @POST("base/driver/queryIdleDriver")
    fun getDriverNum(@Field("lat") lat: Double, @Field("lon") lon: Double,@Field("type") type: Int): Flowable<ResultData<JsonObject>>

    /**
     * 查询司机信息
     */
    @FormUrlEncoded
    @POST("api/driver/queryDriverInfo")
    fun queryDriverInfo(@Field("id") id: Int,@Field("sign") sign: String,@Field("appid") appid: String): Flowable<ResultData<DriverInfo>>

    /**
     * 查询司机评价
     */
    @FormUrlEncoded
    @POST("api/driver/queryOrderEvaluate")
    fun queryDriverEvaluate(@Field("id") id: Int,@Field("pageNum") pageNum: Int,@Field("size") size: Int, @Field("sign") sign: String,@Field("appid") appid: String): Flowable<ResultData<ArrayList<Evaluation>>>

    /**
     * 预约订单取消
     */
    @FormUrlEncoded
    @POST("api/taxi/cancleOrderTaxi")
    fun cancleOrderTaxi(@Field("id") orderId: Int,
                        @Field("payType") payType: Int,
                        @Field("type") type: Int,
                        @Field("orderType") orderType: Int,
                        @Field("cancleId") cancleId: Int,
                        @Field("sign") sign: String,
                        @Field("appid") appid: String
    ): Flowable<ResultData<OrderPayBean>>

    /**
     * 查询订单可用优惠券
     */
    @FormUrlEncoded
    @POST("api/taxi/queryCoupon")
    fun queryCoupon(
        @Field("orderId") orderId: Int,
        @Field("orderType") orderType: Int,
        @Field("pageNum") pageNum: Int,
        @Field("size") size: Int,
        @Field("sign") sign: String,
        @Field("appid") appid: String
    ): Flowable<ResultData<ArrayList<Coupon>>>

    /**
     * 支付出租车订单
     */
    @FormUrlEncoded
    @POST("api/taxi/payTaxiOrder")
    fun payTaxiOrder(@Field("orderId") orderId: Int,
                     @Field("payType") payType: Int,
                     @Field("type") type: Int,
                     @Field("orderType") orderType: Int,
                     @Field("couponId") couponId: Int?,
                     @Field("sign") sign: String,
                     @Field("appid") appid: String
    ): Flowable<ResultData<OrderPayBean>>

    /**
     *  区域（市县）监测
     */
    @FormUrlEncoded
    @POST("base/site/areaMonitoring")
    fun areaMonitoring(
        @Field("siteId") id: Int,
        @Field("code") code: String,
        @Field("lonLat") lonLat: String
    ): Flowable<ResultData<Int>>

    /**
     *  查询是否正在开通城市
     */
    @FormUrlEncoded
    @POST("base/openCity/openCity")
    fun isOpenCity(
        @Field("code") code: String
    ): Flowable<ResultData<JsonObject>>

    /**
     * 查询常用乘客列表
     */
    @POST("api/frequentPassengers/queryFrequentPassengersList")
    fun queryFrequentPassengersList( ): Flowable<ResultData<List<Passenger>>>

    /**
     * 查询我的优惠券
     */
    @FormUrlEncoded
    @POST("api/coupon/queryMyCoupons")
    fun queryMyCoupons(
        @Field("pageNum") pageNum: Int,
        @Field("size") size: Int,
        @Field("state") state: Int,
        @Field("sign") sign: String,
        @Field("appid") appid: String
    ): Flowable<ResultData<ArrayList<Coupon>>>

    /**
     * 查询积分商品
     */
    @FormUrlEncoded
    @POST("api/integralGoods/queryGoods")
    fun queryGoods(
        @Field("pageNum") pageNum: Int,
        @Field("size") size: Int,
        @Field("sign") sign: String,
        @Field("appid") appid: String
    ): Flowable<ResultData<ArrayList<Goods>>>

    /**
     * 查询积分商品详情
     */
    @FormUrlEncoded
    @POST("api/integralGoods/queryGoodsInfo")
    fun queryGoodsInfo(
        @Field("id") id: Int,
        @Field("sign") sign: String,
        @Field("appid") appid: String
    ): Flowable<ResultData<Goods>>

    /**
     * 分页获取用户红包记录
     */
    @FormUrlEncoded
    @POST("api/redEnvelope/queryMyRedEnvelope")
    fun queryMyRedEnvelope(
        @Field("pageNum") pageNum: Int,
        @Field("size") size: Int,
        @Field("sign") sign: String,
        @Field("appid") appid: String
    ): Flowable<ResultData<ArrayList<WalletRecord>>>

    /**
     * 红包 充值押金等接口
     */
    @FormUrlEncoded
    @POST("api/user/depositBalance")
    fun depositBalance(
        @Field("money") money: Double,
        @Field("payType") payType: Int,
        @Field("type") type: Int,
        @Field("sign") sign: String,
        @Field("appid") appid: String
    ): Flowable<ResultData<OrderPayBean>>

    /**
     * 获取推送的订单数据
     */
    @FormUrlEncoded
    @POST("api/netty/queryEndPush")
    fun queryEndPush(
        @Field("orderId") orderId: Int,
        @Field("orderType") orderType: Int,
        @Field("sign") sign: String,
        @Field("appid") appid: String
    ): Flowable<ResultData<Order>>

    /**
     * 拉取行程信息
     */
    @FormUrlEncoded
    @POST("api/netty/queryOrderServer")
    fun trippingInfo(
        @Field("orderId") orderId: Int,
        @Field("orderType") orderType: Int,
        @Field("sign") sign: String,
        @Field("appid") appid: String
    ): Flowable<ResultData<TrippingInfo>>

    /**
     * Posts to a fixed path with no parameters and no form encoding, so the request carries no
     * fields. The response data is parsed straight into a VersionData object. The trailing 1 in
     * the path is part of the endpoint name and must be kept exactly as written.
     */
    @POST("base/version/queryNewData1")
    fun queryNewData(): Flowable<ResultData<VersionData>>

    @FormUrlEncoded
    @POST
    fun getBaseResponse(@Url url: String, @FieldMap params: MutableMap<String, Any>): Flowable<ResultData<JsonObject>>

    /**
     * Same mechanism as getBaseResponse, but the response data is parsed as an Int. For example,
     * getIntResponse("base/site/areaMonitoring", mutableMapOf("siteId" to 3, "code" to code,
     * "lonLat" to lonLat)) sends the same form body as areaMonitoring(3, code, lonLat) and yields
     * the same ResultData<Int>. A response whose data is not an integer cannot be read through
     * this method; use getBaseResponse instead.
     */
    @FormUrlEncoded
    @POST
    fun getIntResponse(@Url url: String, @FieldMap params: MutableMap<String, Any>): Flowable<ResultData<Int>>
}
