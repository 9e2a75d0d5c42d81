/*
 * Wraps the app's server endpoints as one-call methods, most of them returning an RxJava Flowable
 * of ResultData, covering login, taxi and ferry orders, logistics, cross-city and chartered rides,
 * wallet, messages, coupons, the points mall and saved passengers. Each method gets its ApiService
 * through request() and reads the stored appid through getAppId(). Most methods put their fields
 * plus appid into a HashMap and pass it to SignUtil.getSign. Then either the sign is added to that
 * map and the map is posted to the generic getBaseResponse(path, map), or the map serves only for
 * signing and the fields, sign and appid go to a typed ApiService method. A few methods forward
 * their arguments with no appid or sign.
 */
package com.lanviren.user.network

import cn.sinata.xldutils.data.ResultData
import cn.sinata.xldutils.utils.SPUtils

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
import com.google.gson.Gson
import com.google.gson.JsonObject

import io.reactivex.Flowable

object HttpManager {

    /**
     * Default page length of 20 for the paged queries. queryCoupon and queryMyCoupons take no size
     * argument and always use it, while the other paged methods accept an override through size.
     */
    private const val PAGE_SIZE = 20

    /**
     * Calls create on every use instead of keeping a service in a field, so no ApiService instance
     * is held by this object between calls.
     */
    private fun request(): ApiService = RRetrofit.instance().create(ApiService::class.java)

    /**
     * Reads SPUtils afresh on each call, so a newly stored appid shows up in the next request.
     * Methods that sign for a typed call read it twice, once into the map and once as the trailing
     * argument.
     */
    private fun getAppId() = SPUtils.instance().getString("appid")

//公共接口
    /**
     * 欢迎页广告
     */
    fun getH5(type: Int): Flowable<ResultData<JsonObject>> = request().getH5(type)

    /**
     * 获取客服电话
     */
    fun getPhone(code: String): Flowable<ResultData<ArrayList<Phone>>> = request().getPhone(code)

    /**
     * 查询电话列表 code=tousu/kefu
     */
    fun queryPhones(code: String): Flowable<ResultData<ArrayList<Phone>>> = request().queryPhones(code)

    /**
     * 查询公告列表
     */
    fun queryNotices(type: Int): Flowable<ResultData<ArrayList<Message>>> = request().queryNotices(type)

    /**
     * 广告 APP首页
     */
    fun getAds(type: Int, code: String): Flowable<ResultData<ArrayList<Message>>> =
        request().getAds(type, code)

    /**
     * 登录模块接口
     */

    /**
     * 获取短信验证码 1 .登录 2.忘记密码 3.绑定手机号
     */
    fun sendSms(phone: String, type: Int): Flowable<ResultData<JsonObject>> =
        request().getCode(phone, type)

    /**
     * 验证码登录
     */
    fun codeLogin(
        phone: String,
        code: String,
        area: String? = null,
        ip: String? = null
    ): Flowable<ResultData<JsonObject>> =
        request().codeLogin(phone, code, area, ip)

    /**
     * 密码登录
     */
    fun pwdLogin(phone: String, password: String): Flowable<ResultData<JsonObject>> =
        request().pwdLogin(phone, password)

    /**
     * 微信登录
     * openid 微信id
     * registAreaCode 省编码
     * unionid 联合ID
     * avatar 头像
     * nickName 微信昵称
     * sex 性别（0=女   1=男  2=未知）
     */
    fun wxLogin(
        openid: String?,
        registAreaCode: String,
        unionid: String?,
        avatar: String?,
        nickName: String?,
        sex: Int?
    ): Flowable<ResultData<JsonObject>> =
        request().wxLogin(openid, registAreaCode, unionid, avatar, nickName, sex)

    /**
     * 一键登录
     */
    fun oneClickLogin(token: String): Flowable<ResultData<JsonObject>> =
        request().oneClickLogin(token)

    /**
     * 绑定手机号
     */
    fun bindingPhone(code: String, phone: String): Flowable<ResultData<JsonObject>> {
        // Follows the generic-post pattern: fields first, appid last, then the sign over those
        // four entries is added under "sign". loginType is the fixed string "0", and that string,
        // not a number, is what the sign covers.
        val map = hashMapOf<String, Any>()
        map["code"] = code
        map["phone"] = phone
        map["loginType"] = "0"
        map["appid"] = getAppId()
        // getSign runs after every field, appid included, is in the map and before "sign" is put
        // in, so the signature never covers itself. A field added after this point would be sent
        // but left out of the sign.
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/user/bindingPhone", map)
    }

    /**
     * 注销
     */
    fun unregister(): Flowable<ResultData<JsonObject>> {
        // Carries no business fields, so the signed map holds only appid and the sign is computed
        // over that single entry.
        val map = hashMapOf<String, Any>()
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/user/cancellation", map)
    }

    /**
     * 通过手机号和验证码修改密码
     */
    fun forgetPassword(code: String, password: String, phone: String) =
        request().forgetPassword(
            code,
            password,
            phone
        )

    /**
     * 是否开通城市
     */
    fun isOpenCity(code: String): Flowable<ResultData<JsonObject>> = request().isOpenCity(code)


    /**
     * APP首页 查询业务
     */
    fun queryBusiness(
        city: String,
        province: String,
        district: String
    ): Flowable<ResultData<ArrayList<Function>>> {
        return request().queryBusiness(city, district, province)
    }

    /**
     * 查询业务信息
     */
    fun queryBusinessById(id: Int) = request().queryBusinessById(id)

    /**
     * 已开通城市列表
     */
    fun queryOpenCity(): Flowable<ResultData<ArrayList<OpenCity>>> = request().queryOpenCity()

    /**
     * 获取司机数量
     */
    fun getDriverNum(lat: Double, lon: Double, type: Int): Flowable<ResultData<JsonObject>> =
        request().getDriverNum(lat,
            lon, type)

    /**
     * 查询车型
     * 计价方式不同，所需要的参数也不同
     * type=0距离定价 startDistance=0 endDistance=0（按区间计算价格）
     * type=1 服务类型定价 start(单位：分钟) end(单位：分钟)（按服务时长定价）
     * type=2  里程定价 start(单位：千米) end(单位：千米)（按里程定价）
     */
    fun queryServerCarModel(
        start: String,
        end: String,
        type: Int
    ): Flowable<ResultData<ArrayList<CarPrice>>> {
        // Pure pass-through with no conversion. start and end are strings whose unit depends on
        // type as listed above, so callers must format them.
        return request().queryServerCarModel(start,
            end, type)
    }

    /**
     * businessType 1代驾，2出租车
     * 出租车下单
     */
    fun addTaxiOrder(
        endAddress: String,
        endLat: Double,
        endLon: Double,
        orderSource: Int,
        orderType: Int,
        placementLat: Double,
        placementLon: Double,
        startAddress: String,
        startLat: Double,
        startLon: Double,
        substitute: Int,
        tipMoney: Int,
        travelTime: String,
        driverId: Int?,
        passengers: String?,
        passengersPhone: String?,
        serverCarModelId: Int? = 0,
        type: Int = 1,
        businessType: Int = 2
    ): Flowable<ResultData<JsonObject>> {
        // Fields that are always sent come first, and type defaults to 1 and is signed with them.
        // businessType is never put in the map; it only decides whether serverCarModelId is kept
        // and which path receives the map.
        val map = hashMapOf<String, Any>()
        map["endAddress"] = endAddress
        map["endLat"] = endLat
        map["endLon"] = endLon
        map["orderSource"] = orderSource
        map["orderType"] = orderType
        map["placementLat"] = placementLat
        map["placementLon"] = placementLon
        map["startAddress"] = startAddress
        map["startLat"] = startLat
        map["startLon"] = startLon
        map["substitute"] = substitute
        map["tipMoney"] = tipMoney
        map["type"] = type
        map["travelTime"] = travelTime
        // serverCarModelId is included only when businessType is 1 and the id is non-null. With
        // businessType 1 and the default 0 the map carries serverCarModelId=0. With the default
        // businessType 2 it is dropped even if a caller passes an id.
        if (businessType == 1 && serverCarModelId != null) map["serverCarModelId"] =
            serverCarModelId
        // The optional fields are added only when non-null, because HashMap<String, Any> cannot
        // hold null. An absent driver or passenger is therefore missing from both the body and the
        // sign, not sent as an empty value.
        driverId?.let { map["driverId"] = it }
        passengers?.let { map["passengers"] = it }
        passengersPhone?.let { map["passengersPhone"] = it }
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        // Only businessType 2 goes to the taxi path; 1 and every other value go to the private-car
        // path. Example: businessType=1 posts to api/orderPrivateCar/saveOrderPrivateCar with
        // serverCarModelId, and businessType=3 posts there too but without it.
        return request().getBaseResponse(
            if (businessType == 2) "api/taxi/taxiOrder"
            else "api/orderPrivateCar/saveOrderPrivateCar", map
        )
    }

    /**
     * 摆渡下单
     */
    fun saveOrderFerry(
        endAddress: String,
        endLat: Double,
        endLon: Double,
        orderSource: Int,
        placementLat: Double,
        placementLon: Double,
        startAddress: String,
        startLat: Double,
        startLon: Double,
        travelTime: String,
        serverCarModelIds: String,
        crossCityOrderId: Int,
        place: Int
    ): Flowable<ResultData<JsonObject>> {
        // Every parameter is required and put into the map unchanged. serverCarModelIds is sent as
        // the given string and is neither split nor re-encoded, unlike frequentPassengersId in
        // orderCrossCity.
        val map = hashMapOf<String, Any>()
        map["endAddress"] = endAddress
        map["endLat"] = endLat
        map["endLon"] = endLon
        map["orderSource"] = orderSource
        map["placementLat"] = placementLat
        map["placementLon"] = placementLon
        map["startAddress"] = startAddress
        map["startLat"] = startLat
        map["startLon"] = startLon
        map["travelTime"] = travelTime
        map["serverCarModelIds"] = serverCarModelIds
        map["crossCityOrderId"] = crossCityOrderId
        map["place"] = place
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/orderCrossCity/saveOrderFerry", map)
    }

//物流

    /**
     * 行政区域查询
     * id 上级id 省市县依次传递
     */
    fun queryRegions(id: Int = 0): Flowable<ResultData<ArrayList<City>>> = request().queryRegions(id)

    /**
     * 查询物流单价 type=3顺风件货，在价格后面需要回拼“/公斤”
     */

    fun queryLogisticsUnitPrice(
        endAddress: String,
        startLonLat: String,
        type: Int
    ): Flowable<ResultData<JsonObject>> {
        // This map exists only to compute the sign and is never sent. The typed call gets the same
        // three values, the sign and a second read of appid, so the sign covers only the keys put
        // here.
        val map = hashMapOf<String, Any>()
        map["endAddress"] = endAddress
        map["startLonLat"] = startLonLat
        map["type"] = type
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryLogisticsUnitPrice(endAddress, startLonLat, type, sign, getAppId())
    }

    /**
     * Takes the same address pair as queryLogisticsUnitPrice plus num, but forwards it with no
     * appid or sign.
     */
    fun queryPayMoney(
        endAddress: String,
        startLonLat: String,
        num: Int,
        type: Int
    ): Flowable<ResultData<JsonObject>> = request().queryPayMoney(endAddress, startLonLat, num, type)

    /**
     * 我的订单
     */
    fun myOrderList(
        page: Int,
        type: Int,
        size: Int = PAGE_SIZE
    ): Flowable<ResultData<ArrayList<Order>>> {
        // Uses the key pageNum for page and is used only for signing, while page, size and type go
        // to the typed call by position. With the default size, myOrderList(2, type) asks for page
        // 2 and signs size=20.
        val map = hashMapOf<String, Any>()
        map["pageNum"] = page
        map["size"] = size
        map["type"] = type
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().myOrderList(page, size, type, sign, getAppId())
    }

    /**
     * 查询订单详情
     * @param id orderType=2传订单Id   orderType=1订单列表的orderId
     * @param type 1=跨城拼车2.出租车/代驾 3.物流4.租车
     */
    fun queryOrderInfo(id: Int, type: Int): Flowable<ResultData<Order>> {
        // The signing keys are orderId and orderType for the id and type arguments. id is passed
        // through unchanged; which id the caller supplies depends on type as described above.
        val map = hashMapOf<String, Any>()
        map["orderId"] = id
        map["orderType"] = type
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryOrderInfo(id, type, sign, getAppId())
    }

    /**
     * 预估取消费用
     */
    fun cancelMoney(id: Int, type: Int): Flowable<ResultData<JsonObject>> {
        // Keys here are id and orderType, whereas queryOrderInfo and queryBalance use orderId.
        // Each method keeps its own key names, and those names are both sent and signed.
        val map = hashMapOf<String, Any>()
        map["id"] = id
        map["orderType"] = type
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/taxi/queryCancleAmount", map)
    }

    /**
     * 推送乘客上车
     */
    fun pushOrderTaxi(id: Int, orderType: Int): Flowable<ResultData<JsonObject>> {
        // Uses the same id/orderType key pair as cancelMoney and is posted with appid and sign to
        // api/taxi/pushOrderTaxi.
        val map = hashMapOf<String, Any>()
        map["id"] = id
        map["orderType"] = orderType
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/taxi/pushOrderTaxi", map)
    }

    /**
     * 取消订单
     * @param id 订单id
     * @param orderType 1.拼车2.出租车3.物流4.租车
     * 物流和跨城拼车取消不用传 reason和remark
     * reason 取消原因： 1.询价次数太多 2.等待超时 3.选错了地址、车型等信息 4.临时计划有变、空行程 5司机表现不满意 6个人原因 7其他
     * remark 取消备注:可为空。
     */
    fun cancelOrder(
        id: Int,
        orderType: Int,
        reason: String? = null,
        remark: String? = null
    ): Flowable<ResultData<JsonObject>> {
        // Every orderType is posted to the same api/taxi/addCancle path, with orderType carried as
        // a body field.
        val map = hashMapOf<String, Any>()
        map["id"] = id
        map["orderType"] = orderType
        // reason is added whenever it is non-null, even when empty, but remark is dropped when
        // null or empty. Example: cancelOrder(5, 2, "", "") sends reason="" and no remark, and
        // cancelOrder(5, 1) sends neither.
        reason?.let { map["reason"] = reason }
        if (remark != null && remark.isNotEmpty()) {
            map["remark"] = remark
        }
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/taxi/addCancle", map)
    }

    /**
     * 行程投诉
     * @param driverId 司机id
     * @param description 投诉描述
     * @param reason 投诉原因
     */
    fun complaintService(
        driverId: Int,
        description: String,
        reason: String
    ): Flowable<ResultData<JsonObject>> {
        val map = hashMapOf<String, Any>()
        map["driverId"] = driverId
        // An empty description is left out instead of being sent as an empty string, while reason
        // is always sent, even when empty.
        if (description.isNotEmpty()) {
            map["description"] = description
        }
        map["reason"] = reason
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/taxi/complaintService", map)
    }

    /**
     * 订单账单信息（服务器重算的详细信息）
     */
    fun queryBalance(orderId: Int, orderType: Int): Flowable<ResultData<JsonObject>> {
        // Goes through the generic path with the orderId/orderType key pair, so the caller gets an
        // untyped JsonObject instead of a model class.
        val map = hashMapOf<String, Any>()
        map["orderId"] = orderId
        map["orderType"] = orderType
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/taxi/queryBalance", map)
    }

    /**
     * 行程信息查询
     *
     * @param id        orderType=2传打车订单Id   orderType=1订单列表的orderId
     * @param orderType 1=跨城拼车2.出租车/代驾 3.物流4.租车
     */
    fun trippingInfo(id: Int, orderType: Int): Flowable<ResultData<TrippingInfo>> {
        // Signed the same way as queryOrderInfo (orderId, orderType, appid), but the result comes
        // back as a TrippingInfo through its own typed call.
        val map = hashMapOf<String, Any>()
        map["orderId"] = id
        map["orderType"] = orderType
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().trippingInfo(id, orderType, sign, getAppId())
    }

    /**
     * 查询结束行程推送信息
     * 服务器计算金额前对行程有初步了解
     */
    fun queryEndPush(id: Int, orderType: Int): Flowable<ResultData<Order>> {
        // Uses the same signing keys as trippingInfo but returns an Order from the typed
        // queryEndPush call.
        val map = hashMapOf<String, Any>()
        map["orderId"] = id
        map["orderType"] = orderType
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryEndPush(id, orderType, sign, getAppId())
    }

    /**
     * 获取司机信息
     * @param id 司机id
     */
    fun queryDriverInfo(id: Int): Flowable<ResultData<DriverInfo>> {
        // The sign covers only id and appid, and both are passed again to the typed call next to
        // the sign.
        val map = hashMapOf<String, Any>()
        map["id"] = id
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryDriverInfo(id, sign, getAppId())
    }

    /**
     * 查询司机评论
     * @param id 司机id
     * @param page 页码
     */
    fun queryDriverEvaluate(
        id: Int,
        page: Int,
        size: Int = PAGE_SIZE
    ): Flowable<ResultData<ArrayList<Evaluation>>> {
        // The sign covers id, pageNum, size and appid. With the default size, a request for page 1
        // signs size=20.
        val map = hashMapOf<String, Any>()
        map["id"] = id
        map["pageNum"] = page
        map["size"] = size
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryDriverEvaluate(id, page, size, sign, getAppId())
    }

    /**
     * 获取个人信息
     */
    fun queryUserInfo(): Flowable<ResultData<UserInfo>> {
        // No request fields, so the sign is computed over appid alone and appid is passed again to
        // the typed call.
        val map = hashMapOf<String, Any>()
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryUserInfo(sign, getAppId())
    }

    /**
     * 修改用户信息
     * @param avatar 头像URL
     * @param birthday 生日时间戳
     * @param nickname 昵称
     * @param sex 1 男 2 女
     */
    fun updateInfo(
        avatar: String?,
        birthday: String?,
        nickname: String?,
        sex: String?
    ): Flowable<ResultData<JsonObject>> {
        // Each profile field is added only when non-null, so a caller changes one field by passing
        // null for the rest. Empty strings are not filtered: updateInfo(null, null, "abc", null)
        // sends nickname="abc" plus appid and sign, and "" would be sent as is.
        val map = hashMapOf<String, Any>()
        avatar?.let { map["avatar"] = avatar }
        birthday?.let { map["birthday"] = birthday }
        nickname?.let { map["nickname"] = nickname }
        sex?.let { map["sex"] = sex }
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/user/updateInfo", map)
    }

    /**
     * 支付打车订单
     * @param id 订单Id
     * @param payType 1wx 2 余额 3微信透传 4 支付宝
     * @param orderType 1=跨城拼车2.出租车/代驾 3.物流4.租车
     */
    fun payTaxiOrder(
        id: Int,
        payType: Int,
        orderType: Int,
        couponId: Int? = null
    ): Flowable<ResultData<OrderPayBean>> {
        // type is fixed to 1 both in the signing map and in the typed call below, so the signed
        // value and the passed value stay the same.
        val map = hashMapOf<String, Any>()
        map["orderId"] = id
        map["payType"] = payType
        map["type"] = 1
        map["orderType"] = orderType
        // couponId enters the signing map only when non-null, but the typed call always receives
        // couponId, possibly null.
        couponId?.let { map["couponId"] = it }
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().payTaxiOrder(id, payType, 1, orderType, couponId, sign, getAppId())
    }

    /**
     * 支付物流订单
     * @param id 订单Id
     * @param payType 1wx 2 余额 3微信透传 4 支付宝
     */
    fun payOrderLogisticsSpread(id: Int, payType: Int): Flowable<ResultData<OrderPayBean>> {
        // Uses the same fixed type=1 as payTaxiOrder, with no orderType or coupon. The signing map
        // holds orderId, payType, type and appid.
        val map = hashMapOf<String, Any>()
        map["orderId"] = id
        map["payType"] = payType
        map["type"] = 1
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().payOrderLogisticsSpread(id, payType, 1, sign, getAppId())
    }

    /**
     * 支付取消费
     * @param id 订单id
     * @param payType 1wx 2 余额 3微信透传 4 支付宝
     * @param orderType 1=跨城拼车2.出租车/代驾 3.物流4.租车
     * @param cancleId camcleOder刚返回的取消单id
     */
    fun cancleOrderTaxi(
        id: Int,
        payType: Int,
        cancleId: Int,
        orderType: Int
    ): Flowable<ResultData<OrderPayBean>> {
        // The order id goes in under the key id, and cancleId is added next to it. The typed call
        // below takes orderType before cancleId, which differs from this method's parameter order,
        // so keep that order when editing.
        val map = hashMapOf<String, Any>()
        map["id"] = id
        map["payType"] = payType
        map["type"] = 1
        map["cancleId"] = cancleId
        map["orderType"] = orderType
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().cancleOrderTaxi(id, payType, 1, orderType, cancleId, sign, getAppId())
    }


    /**
     * 评价订单
     * @param orderId dingdan id
     * @param fraction 1-5星
     * @param orderType 1=跨城拼车2.出租车/代驾 3.物流4.租车
     * @param content 评价内容
     */
    fun orderEvaluate(
        orderId: Int,
        fraction: Int,
        orderType: Int,
        content: String
    ): Flowable<ResultData<JsonObject>> {
        // content is always sent, empty or not. fraction is passed as given, with no range check
        // here.
        val map = hashMapOf<String, Any>()
        map["orderId"] = orderId
        map["fraction"] = fraction
        map["orderType"] = orderType
        map["content"] = content
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/taxi/orderEvaluate", map)
    }

    /**
     * 获取红包信息
     */
    fun queryRedMoney(orderId: Int, orderType: Int): Flowable<ResultData<JsonObject>> {
        // Uses the orderId/orderType pair with appid and sign, and the reply comes back as a raw
        // JsonObject.
        val map = hashMapOf<String, Any>()
        map["orderId"] = orderId
        map["orderType"] = orderType
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/taxi/queryRedMoney", map)
    }

    /**
     * 完成订单
     * @param orderId 订单id
     * @param orderType 1=跨城拼车2.出租车/代驾 3.物流4.租车
     */
    fun completeOrder(orderId: Int, orderType: Int): Flowable<ResultData<JsonObject>> {
        // Posted through the generic path with the same orderId/orderType keys as queryBalance.
        val map = hashMapOf<String, Any>()
        map["orderId"] = orderId
        map["orderType"] = orderType
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/taxi/completeOrder", map)
    }

    /**
     * 查询进行中订单
     */
    fun queryServingOrder(): Flowable<ResultData<ArrayList<Order>>> {
        // Signed over appid alone and sent through the typed queryTripping call, whose name
        // differs from this method's.
        val map = hashMapOf<String, Any>()
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryTripping(sign, getAppId())
    }

    /**
     * 查询可用优惠券
     * @param orderId 当前订单id，只展示可用优惠券
     * @param orderType  1=跨城拼车2.出租车/代驾 3.物流4.租车
     * @param page 页码
     */
    fun queryCoupon(
        orderId: Int,
        orderType: Int,
        page: Int
    ): Flowable<ResultData<ArrayList<Coupon>>> {
        // size is always PAGE_SIZE here, and the same constant goes into both the signing map and
        // the typed call, so the two agree.
        val map = hashMapOf<String, Any>()
        map["orderId"] = orderId
        map["orderType"] = orderType
        map["pageNum"] = page
        map["size"] = PAGE_SIZE
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryCoupon(orderId, orderType, page, PAGE_SIZE, sign, getAppId())
    }

    /**
     * 行程去过的地点查询公用post
     *
     * @param orderId   跨城orderId其他传id
     * @param orderType 1=跨城拼车2.出租车/代驾 3.物流4.租车
     */
    fun queryTrack(orderId: Int, orderType: Int): Flowable<ResultData<ArrayList<Point>>> {
        // Signs orderId, orderType and appid and forwards them to the typed queryTrack call.
        val map = hashMapOf<String, Any>()
        map["orderId"] = orderId
        map["orderType"] = orderType
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryTrack(orderId, orderType, sign, getAppId())
    }

    /**
     * 行程上车地点查询公用post
     *
     * @param orderId   orderInfoId
     * @param orderType 1=跨城拼车2.出租车/代驾 3.物流4.租车
     */
    fun querySite(orderId: Int, orderType: Int): Flowable<ResultData<ArrayList<Point>>> {
        val map = hashMapOf<String, Any>()
        map["orderId"] = orderId
        map["orderType"] = orderType
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryTrack(orderId, orderType, sign, getAppId())
    }

    /**
     * 查询我优惠券
     * @param page 页码
     * @param state 0未使用 1已使用
     */
    fun queryMyCoupons(
        page: Int,
        state: Int,
    ): Flowable<ResultData<ArrayList<Coupon>>> {
        // The signed fields are pageNum, size fixed at PAGE_SIZE, state and appid.
        val map = hashMapOf<String, Any>()
        map["pageNum"] = page
        map["size"] = PAGE_SIZE
        map["state"] = state
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryMyCoupons(page, PAGE_SIZE, state, sign, getAppId())
    }

    /**
     * 实名认证
     * @param idcode 身份证号
     * @param img1 正面照片
     * @param img2 背面照片
     * @param name 姓名
     */
    fun realName(
        idcode: String,
        img1: String,
        img2: String,
        name: String
    ): Flowable<ResultData<JsonObject>> {
        // All four fields are required strings sent as given. img1 and img2 are plain strings, so
        // this call carries no file data itself.
        val map = hashMapOf<String, Any>()
        map["idcode"] = idcode
        map["img1"] = img1
        map["img2"] = img2
        map["name"] = name
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/user/verified", map)
    }

    /**
     * 查询实名认证
     */

    fun queryRealName(): Flowable<ResultData<RealName>> {
        // The sign is computed over appid alone, as in queryUserInfo.
        val map = hashMapOf<String, Any>()
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryRealName(sign, getAppId())
    }


    /**
     * 删除我的优惠券
     */
    fun delMyCoupon(id: Int): Flowable<ResultData<JsonObject>> {
        // Signs the coupon id with appid and posts it through the generic path.
        val map = hashMapOf<String, Any>()
        map["id"] = id
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/coupon/delMyCoupon", map)
    }

    /**
     * 赠送优惠券
     * @param id 优惠券id
     * @param userId 赠送用户id
     */
    fun giveCoupon(id: Int, userId: Int): Flowable<ResultData<JsonObject>> {
        // Both the coupon id and the receiving userId go into the signed body.
        val map = hashMapOf<String, Any>()
        map["id"] = id
        map["userId"] = userId
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/coupon/handselCoupon", map)
    }

    /**
     * 设置紧急联系人
     * @param name 紧急联系人的姓名
     * @param phone 紧急联系人的手机号
     */
    fun setEmergency(name: String, phone: String): Flowable<ResultData<JsonObject>> {
        // Both contact fields are required and are sent with appid and sign.
        val map = hashMapOf<String, Any>()
        map["name"] = name
        map["phone"] = phone
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/user/setUrgentUser", map)
    }

    /**
     * 查询用户信息
     * 根据用户手机号
     */
    fun queryUser(phone: String): Flowable<ResultData<UserInfo>> {
        // Looks up by the given phone, and the sign covers only phone and appid.
        val map = hashMapOf<String, Any>()
        map["phone"] = phone
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryUser(phone, sign, getAppId())
    }

    /**
     * 用户钱包变动明细
     */
    fun walletRecord(
        url: String,
        page: Int,
        size: Int = PAGE_SIZE
    ): Flowable<ResultData<ArrayList<WalletRecord>>> {
        // url goes to the typed call but is kept out of the signing map, so the sign covers only
        // pageNum, size and appid, whichever url is used.
        val map = hashMapOf<String, Any>()
        map["pageNum"] = page
        map["size"] = size
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().walletRecord(url, page, size, sign, getAppId())
    }

    /**
     * 我的红包记录
     */
    fun queryMyRedEnvelope(
        page: Int,
        size: Int = PAGE_SIZE
    ): Flowable<ResultData<ArrayList<WalletRecord>>> {
        // Has the same paging and signing shape as walletRecord, but without a url.
        val map = hashMapOf<String, Any>()
        map["pageNum"] = page
        map["size"] = size
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryMyRedEnvelope(page, size, sign, getAppId())
    }

    /**
     * 提现申请
     * @param name 提现账户
     * @param code 用户姓名
     * @param money 金额
     */
    fun withdrawal(name: String, code: String, money: Double): Flowable<ResultData<JsonObject>> {
        // money is a Double put into the map as it is. How it becomes text for the sign is left to
        // SignUtil.
        val map = hashMapOf<String, Any>()
        map["name"] = name
        map["code"] = code
        map["money"] = money
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/withdrawal/withdrawal", map)
    }

    /**
     * 意见反馈
     */
    fun feedback(content: String): Flowable<ResultData<JsonObject>> {
        // A single content field, signed and posted. Empty content is not filtered.
        val map = hashMapOf<String, Any>()
        map["content"] = content
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/feedback/feedback", map)
    }

    /**
     * 投诉
     * @param content 投诉内容
     */
    fun leaveMessage(content: String): Flowable<ResultData<JsonObject>> {
        // Same shape as feedback, a single content field signed and posted, but to
        // api/problem/leaveMessage.
        val map = hashMapOf<String, Any>()
        map["content"] = content
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/problem/leaveMessage", map)
    }

    /**
     * 查看投诉
     */
    fun queryProblems(
        page: Int,
        size: Int = PAGE_SIZE
    ): Flowable<ResultData<ArrayList<ServiceRecord>>> {
        // Signs pageNum, size and appid for the typed queryProblems call.
        val map = hashMapOf<String, Any>()
        map["pageNum"] = page
        map["size"] = size
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryProblems(page, size, sign, getAppId())
    }

    /**
     * 系统消息
     */
    fun msgNotice(
        type: Int,
        page: Int,
        size: Int = PAGE_SIZE
    ): Flowable<ResultData<ArrayList<Message>>> {
        // type is signed along with the paging fields, so each type's list is requested page by
        // page.
        val map = hashMapOf<String, Any>()
        map["pageNum"] = page
        map["size"] = size
        map["type"] = type
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().msgNotice(page, size, type, sign, getAppId())
    }

    /**
     * 查询客服电话
     * code=kefu 或 code=tousu
     */
    fun queryCustomerPhone(code: String): Flowable<ResultData<JsonObject>> {
        // getPhone and queryPhones take the same code unsigned, but this method signs it, posts to
        // a base/ path and returns a JsonObject.
        val map = hashMapOf<String, Any>()
        map["code"] = code
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("base/phone/queryCustomerPhone", map)
    }

    /**
     * 查看未读消息的数目
     */
    fun queryUnReadNum(): Flowable<ResultData<JsonObject>> {
        // Signed over appid alone, and the count comes back inside a JsonObject.
        val map = hashMapOf<String, Any>()
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/systemNotice/queryNoReadNoticeNum", map)
    }

    /**
     * 检验验证码是否正确
     */
    fun checkCode(code: String, phone: String): Flowable<ResultData<JsonObject>> {
        // Signs code and phone together with appid before posting.
        val map = hashMapOf<String, Any>()
        map["code"] = code
        map["phone"] = phone
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/user/checkCaptcha", map)
    }

    /**
     * 修改密码
     */
    fun updatePassword(password: String): Flowable<ResultData<JsonObject>> {
        // Only the new password is sent. This method takes no old password or code.
        val map = hashMapOf<String, Any>()
        map["password"] = password
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/user/updatePassword", map)
    }

    /**
     * 修改手机号码
     */
    fun updatePhone(code: String, phone: String): Flowable<ResultData<JsonObject>> {
        // Sends the code and the new phone together, both of them signed.
        val map = hashMapOf<String, Any>()
        map["code"] = code
        map["phone"] = phone
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/user/updatePhone", map)
    }

    /**
     * 清空所有消息
     */
    fun clearSystemNotice(): Flowable<ResultData<JsonObject>> {
        // No id is sent, so the request is signed over appid alone, as with queryUnReadNum.
        val map = hashMapOf<String, Any>()
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/systemNotice/clearSystemNotice", map)
    }

    /**
     * 删除指定消息
     */
    fun delSystemNotice(id: Int): Flowable<ResultData<JsonObject>> {
        // Signs the notice id with appid and posts it through the generic path.
        val map = hashMapOf<String, Any>()
        map["id"] = id
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/systemNotice/delSystemNotice", map)
    }

    /**
     * 已经阅读指定消息
     */
    fun readSystemNotice(id: Int): Flowable<ResultData<JsonObject>> {
        // Same id-only body as delSystemNotice, posted to the read path instead.
        val map = hashMapOf<String, Any>()
        map["id"] = id
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/systemNotice/readSystemNotice", map)
    }

    /**
     * 领取分享红包
     *
     * @param id 订单id
     * @param type 1=跨城拼车2.出租车/代驾 3.物流4.租车
     */
    fun shareRedEnvelope(id: Int, type: Int): Flowable<ResultData<JsonObject>> {
        // Signs orderId and orderType with appid, like queryRedMoney, but posts to the share path.
        val map = hashMapOf<String, Any>()
        map["orderId"] = id
        map["orderType"] = type
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/taxi/shareRedEnvelope", map)
    }

    /**
     * 余额充值
     * paytype 1.微信支付2.余额支付（余额支付时方法中第一个参数-金额为0）3.微信透传支付4.支付宝
     * type 1支付宝 2 微信
     * money 金额  单位（元）
     */
    fun depositBalance(
        payType: Int,
        money: Double,
        type: Int = 1
    ): Flowable<ResultData<OrderPayBean>> {
        // The signing keys are payType, money and type, but the typed call takes money first, so
        // the argument order differs from the keys here. Example: depositBalance(1, 50.0) signs
        // payType=1, money=50.0, type=1.
        val map = hashMapOf<String, Any>()
        map["payType"] = payType
        map["money"] = money
        map["type"] = type
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().depositBalance(money, payType, type, sign, getAppId())
    }

    /**
     * 查询APP最新数据，目前只有APP更新
     */
    fun queryNewData(): Flowable<ResultData<VersionData>> {
        // Unsigned and takes no arguments.
        return request().queryNewData()
    }

//顺风车
    /**
     * 查询上下机站点
     * @param startId 上机机站id 为空查上机站点 有值查下机站点
     */
    fun querySite(startId: Int? = null): Flowable<ResultData<ArrayList<City>>> =
        request().querySite(startId)

    /**
     * 查询路线
     *
     *
     * @param startId 上机机站id
     * @param endId   下机机站id
     */
    fun queryLines(startId: Int, endId: Int): Flowable<ResultData<ArrayList<Line>>> =
        request().queryLines(startId, endId)

    /**
     * 查询当天班次和司机信息
     * @param day   时间戳 0 0:0:0
     * @param lineId  线路id
     * @param driverId 司机id
     */
    fun queryDriver(day: String, lineId: Int, driverId: Int? = null): Flowable<ResultData<ArrayList<Shift>>> =
        request().queryDriver(day, lineId, driverId)


    /**
     * 查询座位信息
     * @param id  shiftId
     */
    fun querySeat(id: Int): Flowable<ResultData<SeatInfo>> =
        request().querySeat(id)

    /**
     * 查询锚点
     * @param id 下机站点Id
     *
     */
    fun queryLocation(id: Int): Flowable<ResultData<ArrayList<Anchor>>> = request().queryLocation(id)


    /**
     * 区域临近报备
     */
    fun areaMonitoring(id: Int, code: String, lonLat: String): Flowable<ResultData<Int>> =
        request().areaMonitoring(id, code, lonLat)

    /**
     * 查询跨城拼车订单金额
     *
     */
    fun queryOrderMoney(
        lineId: Int,
        startLonLat: String,
        endLonLat: String,
        peopleNumber: Int,
        seatNumber: String,
        travelMode: Int,
        serverCarModelId: Int,
        totalSeat: Int
    ): Flowable<ResultData<JsonObject>> = request().queryOrderMoney(
        lineId,
        startLonLat,
        endLonLat,
        peopleNumber,
        seatNumber,
        travelMode,
        serverCarModelId,
        totalSeat
    )

    /**
     * 下单
     */
    fun orderCrossCity(
        carId: Int,
        lineId: Int,
        lineShiftDriverId: Int,
        driverId: Int,
        distance: Double,
        orderSource: Int,
        startLat: Double,
        startLon: Double,
        endLat: Double,
        endLon: Double,
        travelTime: String,
        placementLat: Double,
        placementLon: Double,
        startAddress: String,
        endAddress: String,
        placementAddress: String,
        remark: String?,
        peopleNumber: Int,
        seatNumber: String,
        frequentPassengersId: String, //常用乘车人id，逗号分隔 "1,2,3"
        travelMode: Int,
        serverCarModelId: Int,
        totalSeat: Int
    ): Flowable<ResultData<JsonObject>> {
        // Builds the largest signed map in the file, every order field plus appid. The sign is
        // then passed with the fields to the typed orderCrossCity call, not posted as a map.
        val map: HashMap<String, Any> = hashMapOf()
        map["carId"] = carId
        map["lineId"] = lineId
        map["lineShiftDriverId"] = lineShiftDriverId
        map["driverId"] = driverId
        map["distance"] = distance
        map["orderSource"] = orderSource
        map["startLat"] = startLat
        map["startLon"] = startLon
        map["endLat"] = endLat
        map["endLon"] = endLon
        map["travelTime"] = travelTime
        map["placementLat"] = placementLat
        map["placementLon"] = placementLon
        map["startAddress"] = startAddress
        map["endAddress"] = endAddress
        map["placementAddress"] = placementAddress
        // remark enters the signing map only when non-null and non-empty, while the typed call
        // below receives remark exactly as given.
        remark?.let { if (remark.isNotEmpty()) map["remark"] = remark }
        map["peopleNumber"] = peopleNumber
        map["seatNumber"] = seatNumber
        val list = arrayListOf<Int>()
        // Parses the comma text into Ints, so "1,2,3" becomes [1, 2, 3]. An empty string or any
        // piece that is not a plain integer, such as " 2", makes toInt throw NumberFormatException
        // here, before any request is built.
        frequentPassengersId.split(",").forEach { list.add(it.toInt()) }
        // Gson writes the list as compact JSON, so the ids go out as the string [1,2,3]. That same
        // string is put in the map for the sign and passed to the typed call.
        val frequentPassengers = Gson().toJson(list)
        map["frequentPassengersId"] = frequentPassengers
        map["travelMode"] = travelMode
        map["serverCarModelId"] = serverCarModelId
        map["totalSeat"] = totalSeat
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().orderCrossCity(
            carId,
            lineId,
            lineShiftDriverId,
            driverId,
            distance,
            orderSource,
            startLat,
            startLon,
            endLat,
            endLon,
            travelTime,
            placementLat,
            placementLon,
            startAddress,
            endAddress,
            placementAddress,
            remark,
            peopleNumber,
            seatNumber,
            frequentPassengers,
            travelMode,
            serverCarModelId,
            totalSeat,
            sign,
            getAppId()
        )
    }

//包车
    /**
     * 租车车型
     */
    fun queryServerCarModels(): Flowable<ResultData<ArrayList<CarPrice>>> = request().queryServerCarModels()

    /**
     * 包车下单
     */
    fun orderCharteredCar(
        carTime: Int,
        travelTime: String,
        placeLonLat: String,
        contactPerson: String,
        contactPhone: String,
        modelUse: String,
        peopleNumber: Int,
        serverCarModelId: Int
    ): Flowable<ResultData<JsonObject>> {
        // The map puts peopleNumber before modelUse while the typed call passes modelUse first.
        // Only key names matter in the map, but position matters in the typed call.
        val map = hashMapOf<String, Any>()
        map["carTime"] = carTime
        map["travelTime"] = travelTime
        map["placeLonLat"] = placeLonLat
        map["contactPerson"] = contactPerson
        map["contactPhone"] = contactPhone
        map["peopleNumber"] = peopleNumber
        map["modelUse"] = modelUse
        map["serverCarModelId"] = serverCarModelId
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().orderCharteredCar(
            carTime,
            travelTime,
            placeLonLat,
            contactPerson,
            contactPhone,
            modelUse,
            peopleNumber,
            serverCarModelId,
            sign,
            getAppId()
        )
    }

//物流
    /**
     * 小件物流下单
     * @param cargoNumber 货物数量
     * @param cargoType 1.普通物品 2娇气易碎物品 3极其严格货物4特殊证件
     * @param endAddress 下单地
     * @param placementLat 下单地址
     * @param placementLon
     * @param recipient 收货人
     * @param recipientPhone 收货人电话
     * @param remark 备注
     * @param startAddress 开始地址
     * @param startLat 开始地址
     * @param startLon
     * @param tipMoney 小费
     * @param travelTime 预约行程出行时间
     * @param type 物流状态 2即时物流
     * @param urgent 1立即单(int )
     * @param orderSource 1自己人为代下单 2小程序下单
     */
    fun smallLogistics(
        cargoNumber: Int,
        cargoType: Int,
        endAddress: String,
        placementLat: Double,
        placementLon: Double,
        recipient: String,
        recipientPhone: String,
        remark: String,
        startAddress: String,
        startLat: Double,
        startLon: Double,
        tipMoney: Int,
        travelTime: String,
        type: Int,
        urgent: Int,
        orderSource: Int = 1
    ): Flowable<ResultData<JsonObject>> {
        // remark is left out when empty. Every other field, including orderSource with its default
        // of 1, is always sent.
        val map = hashMapOf<String, Any>()
        map["cargoNumber"] = cargoNumber
        map["cargoType"] = cargoType
        map["endAddress"] = endAddress
        map["placementLat"] = placementLat
        map["placementLon"] = placementLon
        map["recipient"] = recipient
        map["recipientPhone"] = recipientPhone
        if (remark.isNotEmpty()) map["remark"] = remark
        map["startAddress"] = startAddress
        map["startLat"] = startLat
        map["startLon"] = startLon
        map["tipMoney"] = tipMoney
        map["travelTime"] = travelTime
        map["type"] = type
        map["urgent"] = urgent
        map["orderSource"] = orderSource
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/orderLogistics/smallLogistics", map)
    }

    /**
     * 判断是否为城区订单
     */
    fun judgingTheCity(endAddress: String, startLonLat: String): Flowable<ResultData<JsonObject>> {
        // This map gets neither appid nor sign. It is posted with only endAddress and startLonLat
        // to a base/ path.
        val map = hashMapOf<String, Any>()
        map["endAddress"] = endAddress
        map["startLonLat"] = startLonLat
        return request().getBaseResponse("base/orderLogistics/judgingTheCity", map)
    }

    /**
     * 用户可用物流数量
     */
    fun queryLogisticsNumber(): Flowable<ResultData<JsonObject>> {
        // Signed over appid alone and posted to the logistics count path.
        val map = hashMapOf<String, Any>()
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/orderLogistics/queryLogisticsNumber", map)
    }

//mall
    /**
     * 物品列表
     */
    fun queryGoods(page: Int, size: Int = PAGE_SIZE): Flowable<ResultData<ArrayList<Goods>>> {
        // Signs pageNum, size and appid for the typed queryGoods call.
        val map = hashMapOf<String, Any>()
        map["pageNum"] = page
        map["size"] = size
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryGoods(page, size, sign, getAppId())
    }

    /**
     * 查询积分兑换物品详情
     */
    fun queryGoodsInfo(id: Int): Flowable<ResultData<Goods>> {
        // Signs the goods id with appid.
        val map = hashMapOf<String, Any>()
        map["id"] = id
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        return request().queryGoodsInfo(id, sign, getAppId())
    }

    /**
     * 创建积分兑换订单
     */
    fun addIntegralOrder(
        consigneeAddress: String,
        consigneeName: String,
        consigneePhone: String,
        goodsId: Int,
        remark: String
    ): Flowable<ResultData<JsonObject>> {
        // remark is omitted when empty, while goodsId and the three consignee fields are always
        // sent.
        val map = hashMapOf<String, Any>()
        map["consigneeAddress"] = consigneeAddress
        map["consigneeName"] = consigneeName
        map["consigneePhone"] = consigneePhone
        map["goodsId"] = goodsId
        if (remark.isNotEmpty()) map["remark"] = remark
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/integralGoods/addIntegralOrder", map)
    }

//常用乘车人
    /**
     * 查询常用乘车人
     */
    fun queryFrequentPassengersList(): Flowable<ResultData<List<Passenger>>> {
        // Unsigned and takes no arguments, and it returns a List instead of the ArrayList used by
        // the other list queries.
        return request().queryFrequentPassengersList()
    }

    /**
     * 添加常用乘车人
     */
    fun saveFrequentPassengers(
        idcode: String,
        name: String,
        phone: String,
        sex: Int,
        id: Int? = null
    ): Flowable<ResultData<JsonObject>> {
        // id is added only when non-null, so the same path serves both a call without an id and a
        // call that carries one.
        val map = hashMapOf<String, Any>()
        map["idcode"] = idcode
        map["name"] = name
        map["phone"] = phone
        map["sex"] = sex
        if (id != null) map["id"] = id
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/frequentPassengers/saveFrequentPassengers", map)
    }

    /**
     * 删除常用乘车人
     */
    fun delFrequentPassengers(
        id: Int
    ): Flowable<ResultData<JsonObject>> {
        // Signs the passenger id with appid and posts it to the delete path.
        val map = hashMapOf<String, Any>()
        map["id"] = id
        map["appid"] = getAppId()
        val sign = SignUtil.getSign(map)
        map["sign"] = sign
        return request().getBaseResponse("api/frequentPassengers/delFrequentPassengers", map)
    }

}
