/*
 * Declares the app's server calls for Retrofit to implement: each method binds one path to a
 * request shape and a typed answer, and does no work of its own. The token call sends a query map,
 * the two upload calls send part maps and getStoreQRCode sends nothing; every other call sends one
 * string body. Most methods return an rx Observable of JSONResult wrapping an entity, a list, a
 * boxed value, Void or a bare Object. The QR and poster calls return a raw Call of ResponseBody
 * instead. Many calls share an answer type with a sibling path, so one parser can serve both.
 */
package com.belravex.store.network;

import com.belravex.store.entity.active.ActiveInfoEntity;
import com.belravex.store.entity.active.CouponConvertEntity;
import com.belravex.store.entity.active.CouponDetailEntity;
import com.belravex.store.entity.active.CouponListEntity;
import com.belravex.store.entity.active.CouponManagerEntity;
import com.belravex.store.entity.active.CouponSelectEntity;
import com.belravex.store.entity.active.DetailDiscountEntity;
import com.belravex.store.entity.active.DetailGoodsEntity;
import com.belravex.store.entity.active.DiscountDetailEntity;
import com.belravex.store.entity.active.DiscountEntity;
import com.belravex.store.entity.active.DiscountListEntity;
import com.belravex.store.entity.active.DisplayActiveEntity;
import com.belravex.store.entity.active.DisplayDetailEntity;
import com.belravex.store.entity.active.LiveDetailEntity;
import com.belravex.store.entity.active.LiveListEntity;
import com.belravex.store.entity.goods.AKeyHistoryEntity;
import com.belravex.store.entity.goods.BrandInfoEntity;
import com.belravex.store.entity.goods.BrandListEntity;
import com.belravex.store.entity.goods.CategoryChildEntity;
import com.belravex.store.entity.goods.CategoryEntity;
import com.belravex.store.entity.goods.ChangeEntity;
import com.belravex.store.entity.goods.ControlGoodsEntity;
import com.belravex.store.entity.goods.GoodsAttrEntity;
import com.belravex.store.entity.goods.GoodsChangePriceEntity;
import com.belravex.store.entity.goods.GoodsCommentEntity;
import com.belravex.store.entity.goods.GoodsCouponEntity;
import com.belravex.store.entity.goods.GoodsDetailEntity;
import com.belravex.store.entity.goods.GoodsEntity;
import com.belravex.store.entity.goods.MaterialListEntity;
import com.belravex.store.entity.goods.NameValueEntity;
import com.belravex.store.entity.goods.ShelfBrandEntity;
import com.belravex.store.entity.goods.ShelfCategoryEntity;
import com.belravex.store.entity.goods.ShelfTradeEntity;
import com.belravex.store.entity.goods.StoreGoodsEntity;
import com.belravex.store.entity.goods.TrainListEntity;
import com.belravex.store.entity.home.ArticleEntity;
import com.belravex.store.entity.home.HomeEntity;
import com.belravex.store.entity.member.MemberBuyGoodsEntity;
import com.belravex.store.entity.member.MemberGoodsEntity;
import com.belravex.store.entity.member.MemberHistoryEntity;
import com.belravex.store.entity.member.MemberInfoEntity;
import com.belravex.store.entity.member.MemberListEntity;
import com.belravex.store.entity.member.MemberOrderEntity;
import com.belravex.store.entity.member.MemberTodayEntity;
import com.belravex.store.entity.order.AddressListEntity;
import com.belravex.store.entity.order.AfterListEntity;
import com.belravex.store.entity.order.CalcOrderFeeEntity;
import com.belravex.store.entity.order.CompanyEntity;
import com.belravex.store.entity.order.CreateOrderEntity;
import com.belravex.store.entity.order.EarningsDetailEntity;
import com.belravex.store.entity.order.EarningsEntity;
import com.belravex.store.entity.order.EarningsHistoryEntity;
import com.belravex.store.entity.order.EarningsToEntity;
import com.belravex.store.entity.order.GoodsSourceEntity;
import com.belravex.store.entity.order.IdCardListEntity;
import com.belravex.store.entity.order.LogisticsEntity;
import com.belravex.store.entity.order.LogisticsTotalEntity;
import com.belravex.store.entity.order.OrderAfterDetailEntity;
import com.belravex.store.entity.order.OrderAfterRequestEntity;
import com.belravex.store.entity.order.OrderCountEntity;
import com.belravex.store.entity.order.OrderDetailEntity;
import com.belravex.store.entity.order.OrderListEntity;
import com.belravex.store.entity.order.PayWayEntity;
import com.belravex.store.entity.order.PreOrderEntity;
import com.belravex.store.entity.other.AccessTokenEntity;
import com.belravex.store.entity.other.AreaBean;
import com.belravex.store.entity.other.SystemConfigEntity;
import com.belravex.store.entity.store.AuditHistoryEntity;
import com.belravex.store.entity.store.AuditLetterDetailEntity;
import com.belravex.store.entity.store.BankInfoEntity;
import com.belravex.store.entity.store.ClientCountEntity;
import com.belravex.store.entity.store.ClientListEntity;
import com.belravex.store.entity.store.CreateStoreInfoEntity;
import com.belravex.store.entity.store.StoreInfoEntity;
import com.belravex.store.entity.store.TodayOrderEntity;
import com.belravex.store.entity.store.UpdateAccountEntity;
import com.belravex.store.entity.store.UploadEntity;
import com.belravex.store.entity.store.VdianInfoEntity;
import com.belravex.store.entity.user.CollectListEntity;
import com.belravex.store.entity.user.CreateAccountEntity;
import com.belravex.store.entity.user.DataEntity;
import com.belravex.store.entity.user.MessageListEntity;
import com.belravex.store.entity.user.NotifyListEntity;
import com.belravex.store.entity.user.StaffListEntity;
import com.belravex.store.entity.user.UpdateEntity;
import com.belravex.store.entity.user.UserEntity;
import com.belravex.store.entity.user.VerifyCodeEntity;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * Paths have no leading slash, so Retrofit resolves them under the base URL's path rather than at
 * its host root. Each Observable here sends its request only when subscribed, and again on every
 * new subscription. In getAccessToken each query-map value is sent through toString, and a null
 * value makes Retrofit throw instead of sending.
 */
public interface ApiService {
    // Access token: the params go as the query string
    @GET("api/getAccessToken")
    Observable<JSONResult<AccessTokenEntity>> getAccessToken(@QueryMap Map<String, Object> params);

    // Image uploads: one part per file, named by LoadData
    @Multipart
    @POST("api/uploadFile")
    Observable<JSONResult<List<UploadEntity>>> uploadFile(@PartMap Map<String, RequestBody> files);
    /**
     * Takes the same part map and gives the same answer as uploadFile, at its own path. Each map
     * key becomes a part name, and a null value makes Retrofit throw. An empty map fails as well,
     * because a multipart body needs at least one part.
     */
    @Multipart
    @POST("api/uploadFileForNoAuth")
    Observable<JSONResult<List<UploadEntity>>> uploadFileForNoAuth(@PartMap Map<String, RequestBody> files);

    // JSON calls: the body is the JSON text LoadData builds, the answer a JSONResult of the entity
    @POST("api/login")
    Observable<JSONResult<UserEntity>> login(@Body String body);
    /**
     * Answers the same UserEntity as login and loginForVisitors, so one handler can take the
     * result of any of the three.
     */
    @POST("api/loginForCode")
    Observable<JSONResult<UserEntity>> loginForCode(@Body String body);
    /**
     * Void means the answer's data is not read at all; only the JSONResult status tells success.
     * This holds for every Void call below, so none of them returns the changed record.
     */
    @POST("api/feedback")
    Observable<JSONResult<Void>> feedback(@Body String body);
    @POST("api/logoff")
    Observable<JSONResult<Void>> logoff(@Body String body);
    @POST("api/home")
    Observable<JSONResult<HomeEntity>> home(@Body String body);
    /**
     * goodsListForVStore and goodsListForPlatform share StoreGoodsEntity, so the answer type does
     * not tell the two sources apart; the caller has to remember which path it used.
     */
    @POST("api/goodsListForVStore")
    Observable<JSONResult<StoreGoodsEntity>> goodsListForVStore(@Body String body);
    @POST("api/goodsListForPlatform")
    Observable<JSONResult<StoreGoodsEntity>> goodsListForPlatform(@Body String body);
    /**
     * goodsListForBrand, goodsListForAdvert, goodsListForType, goodsListForCoupon and
     * goodsListForCurrency all answer GoodsEntity. That type differs from the StoreGoodsEntity
     * lists above, so the two families need separate parsing.
     */
    @POST("api/goodsListForBrand")
    Observable<JSONResult<GoodsEntity>> goodsListForBrand(@Body String body);
    /**
     * goodsDetail and goodsDetailForStore parse into one GoodsDetailEntity; which path applies is
     * the caller's choice.
     */
    @POST("api/goodsDetail")
    Observable<JSONResult<GoodsDetailEntity>> goodsDetail(@Body String body);
    @POST("api/goodsDetailForStore")
    Observable<JSONResult<GoodsDetailEntity>> goodsDetailForStore(@Body String body);
    @POST("api/goodsListForAdvert")
    Observable<JSONResult<GoodsEntity>> goodsListForAdvert(@Body String body);
    @POST("api/goodsListForType")
    Observable<JSONResult<GoodsEntity>> goodsListForType(@Body String body);
    @POST("api/brandList")
    Observable<JSONResult<BrandListEntity>> brandList(@Body String body);
    @POST("api/brandInfo")
    Observable<JSONResult<BrandInfoEntity>> brandInfo(@Body String body);
    @POST("api/commentList")
    Observable<JSONResult<GoodsCommentEntity>> commentList(@Body String body);
    /**
     * addressList answers the paged list, while getDefaultAddress answers one
     * AddressListEntity.Item, so a default address binds like a list row.
     */
    @POST("api/addressList")
    Observable<JSONResult<AddressListEntity>> addressList(@Body String body);
    /**
     * addAddress, updateAddress, deleteAddress and setDefaultAddress bring no data back, so a
     * shown list stays stale until addressList is requested again.
     */
    @POST("api/addAddress")
    Observable<JSONResult<Void>> addAddress(@Body String body);
    @POST("api/updateAddress")
    Observable<JSONResult<Void>> updateAddress(@Body String body);
    @POST("api/verifyCode")
    Observable<JSONResult<VerifyCodeEntity>> verifyCode(@Body String body);
    /**
     * Typed as Object, so no entity class shapes the answer, and the caller must inspect or cast
     * what the converter built; applyOrderAfter and logistics are typed the same way.
     */
    @POST("api/updateAccount")
    Observable<JSONResult<Object>> updateAccount(@Body String body);
    @POST("api/deleteAddress")
    Observable<JSONResult<Void>> deleteAddress(@Body String body);
    /**
     * orderList and vOrderList both page OrderListEntity, so one list model serves both paths.
     */
    @POST("api/orderList")
    Observable<JSONResult<OrderListEntity>> orderList(@Body String body);
    @POST("api/orderDetail")
    Observable<JSONResult<OrderDetailEntity>> orderDetail(@Body String body);
    /**
     * orderAfterSale and vOrderAfterSale page the same AfterListEntity.
     */
    @POST("api/orderAfterSale")
    Observable<JSONResult<AfterListEntity>> orderAfterSale(@Body String body);
    @POST("api/vOrderAfterSale")
    Observable<JSONResult<AfterListEntity>> vOrderAfterSale(@Body String body);
    @POST("api/orderComment")
    Observable<JSONResult<Void>> orderComment(@Body String body);
    @POST("api/setDefaultAddress")
    Observable<JSONResult<Void>> setDefaultAddress(@Body String body);
    @POST("api/getDefaultAddress")
    Observable<JSONResult<AddressListEntity.Item>> getDefaultAddress(@Body String body);
    @POST("api/orderCancel")
    Observable<JSONResult<Void>> orderCancel(@Body String body);
    @POST("api/applyOrderAfter")
    Observable<JSONResult<Object>> applyOrderAfter(@Body String body);
    @POST("api/cancelAfter")
    Observable<JSONResult<Void>> cancelAfter(@Body String body);
    @POST("api/orderAfterRequest")
    Observable<JSONResult<OrderAfterRequestEntity>> orderAfterRequest(@Body String body);
    /**
     * providerCode, like logisticsCompany, answers a plain List of CompanyEntity instead of a
     * paged entity, so there is no page state to keep.
     */
    @POST("api/providerCode")
    Observable<JSONResult<List<CompanyEntity>>> providerCode(@Body String body);
    /**
     * preOrder, calcOrderFee and createOrder each have their own answer type. Nothing here ties
     * one to another, so any order among them is kept by their callers.
     */
    @POST("api/preOrder")
    Observable<JSONResult<PreOrderEntity>> preOrder(@Body String body);
    @POST("api/createOrder")
    Observable<JSONResult<CreateOrderEntity>> createOrder(@Body String body);
    @POST("api/calcOrderFee")
    Observable<JSONResult<CalcOrderFeeEntity>> calcOrderFee(@Body String body);
    @POST("api/vOrderList")
    Observable<JSONResult<OrderListEntity>> vOrderList(@Body String body);
    @POST("api/orderConfirm")
    Observable<JSONResult<Void>> orderConfirm(@Body String body);
    /**
     * staffList pages StaffListEntity; staffAppend, staffUpdateStatus and staffUpdate return
     * nothing, so the list has to be fetched again to show a change.
     */
    @POST("api/staffList")
    Observable<JSONResult<StaffListEntity>> staffList(@Body String body);
    @POST("api/staffAppend")
    Observable<JSONResult<Void>> staffAppend(@Body String body);
    @POST("api/staffUpdateStatus")
    Observable<JSONResult<Void>> staffUpdateStatus(@Body String body);
    @POST("api/staffUpdate")
    Observable<JSONResult<Void>> staffUpdate(@Body String body);
    @POST("api/logistics")
    Observable<JSONResult<Object>> logistics(@Body String body);
    /**
     * Unlike logistics, which is typed as Object, logisticsDetail has a typed payload: a bare List
     * of TrackingInfo with no wrapping entity.
     */
    @POST("api/logisticsDetail")
    Observable<JSONResult<List<LogisticsEntity.TrackingInfo>>> logisticsDetail(@Body String body);
    /**
     * earningInfo, earningHistory, earningFlowList and earningUnRecord each answer their own
     * entity type, while earningWithdraw and checkEarnings answer nothing, so each earnings view
     * parses its own shape.
     */
    @POST("api/earningInfo")
    Observable<JSONResult<EarningsEntity>> earningInfo(@Body String body);
    @POST("api/earningHistory")
    Observable<JSONResult<EarningsHistoryEntity>> earningHistory(@Body String body);
    /**
     * addBank and updateBankInfo both answer UpdateAccountEntity, so adding and editing bank
     * details can share one result handler; bankInfo reads the details back as BankInfoEntity.
     */
    @POST("api/addBank")
    Observable<JSONResult<UpdateAccountEntity>> addBank(@Body String body);
    /**
     * vInfo and vTodayInfo answer separate entities, VdianInfoEntity and TodayOrderEntity, and
     * vInfoUpdate answers nothing.
     */
    @POST("api/vInfo")
    Observable<JSONResult<VdianInfoEntity>> vInfo(@Body String body);
    @POST("api/vTodayInfo")
    Observable<JSONResult<TodayOrderEntity>> vTodayInfo(@Body String body);
    @POST("api/vInfoUpdate")
    Observable<JSONResult<Void>> vInfoUpdate(@Body String body);
    @POST("api/vUserList")
    Observable<JSONResult<ClientListEntity>> vUserList(@Body String body);
    /**
     * shelfOn and shelfOff answer nothing, while the price-change calls below answer ChangeEntity,
     * so only the latter bring back data about what changed.
     */
    @POST("api/shelfOn")
    Observable<JSONResult<Void>> shelfOn(@Body String body);
    @POST("api/systemConfig")
    Observable<JSONResult<SystemConfigEntity>> systemConfig(@Body String body);
    @POST("api/appUpdate")
    Observable<JSONResult<UpdateEntity>> appUpdate(@Body String body);
    @POST("api/earningFlowList")
    Observable<JSONResult<EarningsDetailEntity>> earningFlowList(@Body String body);
    @POST("api/earningUnRecord")
    Observable<JSONResult<EarningsToEntity>> earningUnRecord(@Body String body);
    @POST("api/earningWithdraw")
    Observable<JSONResult<Void>> earningWithdraw(@Body String body);
    /**
     * managementList pages MessageListEntity and managementInfo answers one of its Item rows, so a
     * message row and its detail share one model. notifyInfo pairs with notifyList the same way.
     */
    @POST("api/managementList")
    Observable<JSONResult<MessageListEntity>> managementList(@Body String body);
    @POST("api/managementInfo")
    Observable<JSONResult<MessageListEntity.Item>> managementInfo(@Body String body);
    @POST("api/updateBankInfo")
    Observable<JSONResult<UpdateAccountEntity>> updateBankInfo(@Body String body);
    @POST("api/bankInfo")
    Observable<JSONResult<BankInfoEntity>> bankInfo(@Body String body);
    /**
     * batchChangePrice, fixChange and singleChange all answer ChangeEntity. The Info and Calc
     * calls of the fix and single modes answer GoodsChangePriceEntity instead, so a price form
     * filled from an Info answer can be refreshed from a Calc answer with the same binding.
     */
    @POST("api/batchChangePrice")
    Observable<JSONResult<ChangeEntity>> batchChangePrice(@Body String body);
    @POST("api/shelfOff")
    Observable<JSONResult<Void>> shelfOff(@Body String body);
    @POST("api/fixChange")
    Observable<JSONResult<ChangeEntity>> fixChange(@Body String body);
    @POST("api/fixChangeInfo")
    Observable<JSONResult<GoodsChangePriceEntity>> fixChangeInfo(@Body String body);
    @POST("api/fixChangeCalc")
    Observable<JSONResult<GoodsChangePriceEntity>> fixChangeCalc(@Body String body);
    @POST("api/singleChange")
    Observable<JSONResult<ChangeEntity>> singleChange(@Body String body);
    @POST("api/singleChangeInfo")
    Observable<JSONResult<GoodsChangePriceEntity>> singleChangeInfo(@Body String body);
    @POST("api/singleChangeCalc")
    Observable<JSONResult<GoodsChangePriceEntity>> singleChangeCalc(@Body String body);
    /**
     * orderAfterDetail and orderAfterStoreDetail parse into one OrderAfterDetailEntity, so a
     * single detail view can show either answer.
     */
    @POST("api/orderAfterDetail")
    Observable<JSONResult<OrderAfterDetailEntity>> orderAfterDetail(@Body String body);
    @POST("api/orderAfterStoreDetail")
    Observable<JSONResult<OrderAfterDetailEntity>> orderAfterStoreDetail(@Body String body);
    @POST("api/messageRead")
    Observable<JSONResult<Void>> messageRead(@Body String body);
    @POST("api/notifyList")
    Observable<JSONResult<NotifyListEntity>> notifyList(@Body String body);
    @POST("api/notifyInfo")
    Observable<JSONResult<NotifyListEntity.Item>> notifyInfo(@Body String body);
    @POST("api/notifyDelete")
    Observable<JSONResult<Void>> notifyDelete(@Body String body);
    @POST("api/vUserCount")
    Observable<JSONResult<ClientCountEntity>> vUserCount(@Body String body);
    @POST("api/modifyPwd")
    Observable<JSONResult<Void>> modifyPwd(@Body String body);
    /**
     * sendSMSCode and sendSMSCodeNoAuth both answer nothing, so success of the call is all a
     * caller learns from either.
     */
    @POST("api/sendSMSCode")
    Observable<JSONResult<Void>> sendSMSCode(@Body String body);
    @POST("api/sendSMSCodeNoAuth")
    Observable<JSONResult<Void>> sendSMSCodeNoAuth(@Body String body);
    @POST("api/bindPhone")
    Observable<JSONResult<Void>> bindPhone(@Body String body);
    @POST("api/updateBindPhone")
    Observable<JSONResult<Void>> updateBindPhone(@Body String body);
    /**
     * collectList pages CollectListEntity, and collectGoods, cancelCollect and collectDelete
     * answer nothing. isFavorite below answers a boxed Boolean, so a shown favourite state is only
     * as fresh as the last call.
     */
    @POST("api/collectList")
    Observable<JSONResult<CollectListEntity>> collectList(@Body String body);
    /**
     * area answers all its AreaBean rows as one List with no paging.
     */
    @POST("api/area")
    Observable<JSONResult<List<AreaBean>>> area(@Body String body);
    @POST("api/collectGoods")
    Observable<JSONResult<Void>> collectGoods(@Body String body);
    @POST("api/cancelCollect")
    Observable<JSONResult<Void>> cancelCollect(@Body String body);
    @POST("api/collectDelete")
    Observable<JSONResult<Void>> collectDelete(@Body String body);
    @POST("api/createStoreInfo")
    Observable<JSONResult<CreateStoreInfoEntity>> createStoreInfo(@Body String body);
    @POST("api/addCreateStoreInfo")
    Observable<JSONResult<Void>> addCreateStoreInfo(@Body String body);
    /**
     * storeInfo answers StoreInfoEntity, whose shopVO and bank may both be null, so readers of
     * store or bank fields check them first.
     */
    @POST("api/storeInfo")
    Observable<JSONResult<StoreInfoEntity>> storeInfo(@Body String body);
    @POST("api/goodsDetailForDiscount")
    Observable<JSONResult<List<DetailDiscountEntity>>> goodsDetailForDiscount(@Body String body);
    @POST("api/updateStoreName")
    Observable<JSONResult<Void>> updateStoreName(@Body String body);
    @POST("api/materialDownload")
    Observable<JSONResult<Void>> materialDownload(@Body String body);
    @POST("api/materialShare")
    Observable<JSONResult<Void>> materialShare(@Body String body);
    /**
     * traceability answers a List of GoodsSourceEntity rather than a single record.
     */
    @POST("api/traceability")
    Observable<JSONResult<List<GoodsSourceEntity>>> traceability(@Body String body);
    /**
     * materialCategory answers the tabs as NameValueEntity pairs, and materialList answers
     * MaterialListEntity.
     */
    @POST("api/materialCategory")
    Observable<JSONResult<List<NameValueEntity>>> materialCategory(@Body String body);
    @POST("api/materialList")
    Observable<JSONResult<MaterialListEntity>> materialList(@Body String body);
    /**
     * Unlike logisticsDetail's TrackingInfo lines of content and time, logisticsTotal answers
     * status steps. Each step lists the shipments behind it with providerName, trackNo and
     * providerCode.
     */
    @POST("api/logisticsTotal")
    Observable<JSONResult<List<LogisticsTotalEntity>>> logisticsTotal(@Body String body);
    @POST("api/trainList")
    Observable<JSONResult<List<TrainListEntity>>> trainList(@Body String body);
    /**
     * createAccount and createAccountForVisitors share CreateAccountEntity as their answer.
     */
    @POST("api/createAccount")
    Observable<JSONResult<CreateAccountEntity>> createAccount(@Body String body);
    @POST("api/createAccountForVisitors")
    Observable<JSONResult<CreateAccountEntity>> createAccountForVisitors(@Body String body);
    @POST("api/resetPwd")
    Observable<JSONResult<Void>> resetPwd(@Body String body);
    /**
     * controlGoods pages ControlGoodsEntity and controlGoodsDetail answers one of its Item rows;
     * controlRequest answers nothing.
     */
    @POST("api/controlGoods")
    Observable<JSONResult<ControlGoodsEntity>> controlGoods(@Body String body);
    @POST("api/loginForVisitors")
    Observable<JSONResult<UserEntity>> loginForVisitors(@Body String body);
    @POST("api/controlGoodsDetail")
    Observable<JSONResult<ControlGoodsEntity.Item>> controlGoodsDetail(@Body String body);
    @POST("api/controlRequest")
    Observable<JSONResult<Void>> controlRequest(@Body String body);
    /**
     * category answers a List of CategoryEntity, while categoryForChild answers one
     * CategoryChildEntity, so the two levels parse into different types.
     */
    @POST("api/category")
    Observable<JSONResult<List<CategoryEntity>>> category(@Body String body);
    @POST("api/categoryForChild")
    Observable<JSONResult<CategoryChildEntity>> categoryForChild(@Body String body);
    /**
     * keyToList answers a List of DataEntity, and keyToValue a single DataEntity of the same type.
     */
    @POST("api/keyToList")
    Observable<JSONResult<List<DataEntity>>> keyToList(@Body String body);
    @POST("api/keyToValue")
    Observable<JSONResult<DataEntity>> keyToValue(@Body String body);
    @POST("api/recommend")
    Observable<JSONResult<Void>> recommend(@Body String body);
    @POST("api/cancelRecommend")
    Observable<JSONResult<Void>> cancelRecommend(@Body String body);
    @POST("api/payWay")
    Observable<JSONResult<PayWayEntity>> payWay(@Body String body);
    @POST("api/logisticsCompany")
    Observable<JSONResult<List<CompanyEntity>>> logisticsCompany(@Body String body);
    @POST("api/sendLogisticsInfo")
    Observable<JSONResult<Void>> sendLogisticsInfo(@Body String body);
    @POST("api/goodsListForCoupon")
    Observable<JSONResult<GoodsEntity>> goodsListForCoupon(@Body String body);
    @POST("api/goodsListForCurrency")
    Observable<JSONResult<GoodsEntity>> goodsListForCurrency(@Body String body);
    @POST("api/goodsChoose")
    Observable<JSONResult<GoodsAttrEntity>> goodsChoose(@Body String body);
    /**
     * The answer is a boxed Boolean, which can be null. Unboxing it unchecked in Java throws, and
     * a Kotlin caller sees a platform type, so comparing with true is the careful read.
     */
    @POST("api/isFavorite")
    Observable<JSONResult<Boolean>> isFavorite(@Body String body);
    @POST("api/storeOrderCount")
    Observable<JSONResult<OrderCountEntity>> storeOrderCount(@Body String body);
    /**
     * memberList pages members. memberBuyGoods, memberBuyOrder and memberGoods answer bare Lists,
     * memberInfo, memberToday and memberHistory answer their own entities, and memberRemark
     * answers nothing.
     */
    @POST("api/memberList")
    Observable<JSONResult<MemberListEntity>> memberList(@Body String body);
    @POST("api/memberInfo")
    Observable<JSONResult<MemberInfoEntity>> memberInfo(@Body String body);
    @POST("api/memberToday")
    Observable<JSONResult<MemberTodayEntity>> memberToday(@Body String body);
    @POST("api/memberHistory")
    Observable<JSONResult<MemberHistoryEntity>> memberHistory(@Body String body);
    @POST("api/memberBuyGoods")
    Observable<JSONResult<List<MemberBuyGoodsEntity>>> memberBuyGoods(@Body String body);
    @POST("api/memberBuyOrder")
    Observable<JSONResult<List<MemberOrderEntity>>> memberBuyOrder(@Body String body);
    @POST("api/memberRemark")
    Observable<JSONResult<Void>> memberRemark(@Body String body);
    @POST("api/memberGoods")
    Observable<JSONResult<List<MemberGoodsEntity>>> memberGoods(@Body String body);
    /**
     * articleById and article share ArticleEntity as their answer.
     */
    @POST("api/articleById")
    Observable<JSONResult<ArticleEntity>> articleById(@Body String body);
    @POST("api/article")
    Observable<JSONResult<ArticleEntity>> article(@Body String body);
    /**
     * shelfCategory answers a List of ShelfCategoryEntity, shelfLog answers AKeyHistoryEntity, and
     * shelfUpDown answers nothing.
     */
    @POST("api/shelfCategory")
    Observable<JSONResult<List<ShelfCategoryEntity>>> shelfCategory(@Body String body);
    @POST("api/shelfLog")
    Observable<JSONResult<AKeyHistoryEntity>> shelfLog(@Body String body);
    @POST("api/shelfUpDown")
    Observable<JSONResult<Void>> shelfUpDown(@Body String body);
    /**
     * ShelfTradeEntity is a data class, so an entry from a fresh answer equals a kept selection
     * with the same name and code, and HashSet lookups still match after a reload.
     */
    @POST("api/shelfForGoodsTrade")
    Observable<JSONResult<List<ShelfTradeEntity>>> shelfForGoodsTrade(@Body String body);
    @POST("api/shelfForGoodsBrand")
    Observable<JSONResult<List<ShelfBrandEntity>>> shelfForGoodsBrand(@Body String body);
    @POST("api/couponAppend")
    Observable<JSONResult<Void>> couponAppend(@Body String body);
    /**
     * couponForGoodsDetail answers a List of GoodsCouponEntity; getGoodsCoupon answers nothing.
     */
    @POST("api/couponForGoodsDetail")
    Observable<JSONResult<List<GoodsCouponEntity>>> couponForGoodsDetail(@Body String body);
    @POST("api/getGoodsCoupon")
    Observable<JSONResult<Void>> getGoodsCoupon(@Body String body);
    @POST("api/couponConvertList")
    Observable<JSONResult<CouponConvertEntity>> couponConvertList(@Body String body);
    @POST("api/couponGet")
    Observable<JSONResult<Void>> couponGet(@Body String body);
    @POST("api/couponList")
    Observable<JSONResult<CouponListEntity>> couponList(@Body String body);
    /**
     * couponStart and couponStop, like discountStart and discountStop, answer nothing, so a list
     * shown before the call stays stale until it is requested again.
     */
    @POST("api/couponStart")
    Observable<JSONResult<Void>> couponStart(@Body String body);
    @POST("api/couponStop")
    Observable<JSONResult<Void>> couponStop(@Body String body);
    @POST("api/couponManagerList")
    Observable<JSONResult<CouponManagerEntity>> couponManagerList(@Body String body);
    @POST("api/discountStop")
    Observable<JSONResult<Void>> discountStop(@Body String body);
    @POST("api/discountStart")
    Observable<JSONResult<Void>> discountStart(@Body String body);
    @POST("api/discountSave")
    Observable<JSONResult<Void>> discountSave(@Body String body);
    /**
     * discountDetail and couponDetail answer separate entities, but their goods calls,
     * discountDetailGoods and couponDetailGoods, share DetailGoodsEntity.
     */
    @POST("api/discountDetail")
    Observable<JSONResult<DiscountDetailEntity>> discountDetail(@Body String body);
    @POST("api/couponDetail")
    Observable<JSONResult<CouponDetailEntity>> couponDetail(@Body String body);
    @POST("api/discountDetailGoods")
    Observable<JSONResult<DetailGoodsEntity>> discountDetailGoods(@Body String body);
    @POST("api/couponDetailGoods")
    Observable<JSONResult<DetailGoodsEntity>> couponDetailGoods(@Body String body);
    /**
     * discountList answers DiscountEntity, while payDiscountList answers a bare List of
     * DiscountListEntity and payCouponList answers a CouponSelectEntity.
     */
    @POST("api/discountList")
    Observable<JSONResult<DiscountEntity>> discountList(@Body String body);
    @POST("api/payDiscountList")
    Observable<JSONResult<List<DiscountListEntity>>> payDiscountList(@Body String body);
    @POST("api/payCouponList")
    Observable<JSONResult<CouponSelectEntity>> payCouponList(@Body String body);
    /**
     * liveList and liveApplyList share LiveListEntity.
     */
    @POST("api/liveList")
    Observable<JSONResult<LiveListEntity>> liveList(@Body String body);
    @POST("api/liveDetail")
    Observable<JSONResult<LiveDetailEntity>> liveDetail(@Body String body);
    @POST("api/liveCancel")
    Observable<JSONResult<Void>> liveCancel(@Body String body);
    @POST("api/liveApply")
    Observable<JSONResult<Void>> liveApply(@Body String body);
    @POST("api/liveApplyList")
    Observable<JSONResult<LiveListEntity>> liveApplyList(@Body String body);
    /**
     * The answer is a boxed Integer, which can be null; unboxing it unchecked in Java, or with !!
     * in Kotlin, throws.
     */
    @POST("api/unReadMsgCount")
    Observable<JSONResult<Integer>> unReadMsgCount(@Body String body);
    @POST("api/uploadPayCert")
    Observable<JSONResult<Void>> uploadPayCert(@Body String body);
    @POST("api/payConfirm")
    Observable<JSONResult<Void>> payConfirm(@Body String body);
    /**
     * idCardDefault, idCardModify, idCardDel and idCardAdd answer nothing, so the list is re-read
     * with idCardList to show a change.
     */
    @POST("api/idCardDefault")
    Observable<JSONResult<Void>> idCardDefault(@Body String body);
    @POST("api/idCardModify")
    Observable<JSONResult<Void>> idCardModify(@Body String body);
    @POST("api/idCardList")
    Observable<JSONResult<IdCardListEntity>> idCardList(@Body String body);
    /**
     * idCardInfo answers a single IdCard, the same row type that idCardList pages.
     */
    @POST("api/idCardInfo")
    Observable<JSONResult<IdCardListEntity.IdCard>> idCardInfo(@Body String body);
    @POST("api/idCardDel")
    Observable<JSONResult<Void>> idCardDel(@Body String body);
    @POST("api/idCardAdd")
    Observable<JSONResult<Void>> idCardAdd(@Body String body);
    /**
     * getAuditHistoryList and getAuditLetter answer separate entities; saveAuditLetter answers
     * nothing.
     */
    @POST("api/getAuditHistoryList")
    Observable<JSONResult<AuditHistoryEntity>> getAuditHistoryList(@Body String body);
    @POST("api/getAuditLetter")
    Observable<JSONResult<AuditLetterDetailEntity>> getAuditLetter(@Body String body);
    @POST("api/checkEarnings")
    Observable<JSONResult<Void>> checkEarnings(@Body String body);
    @POST("api/saveAuditLetter")
    Observable<JSONResult<Void>> saveAuditLetter(@Body String body);
    /**
     * displayDetail and displayList answer separate entities; displayApply answers nothing.
     */
    @POST("api/displayDetail")
    Observable<JSONResult<DisplayDetailEntity>> displayDetail(@Body String body);
    @POST("api/displayList")
    Observable<JSONResult<DisplayActiveEntity>> displayList(@Body String body);
    @POST("api/displayApply")
    Observable<JSONResult<Void>> displayApply(@Body String body);
    @POST("api/activeInfo")
    Observable<JSONResult<ActiveInfoEntity>> activeInfo(@Body String body);

    // QR codes and share posters: the answer is the image bytes
    @POST("api/getStoreQRCode")
    Call<ResponseBody> getStoreQRCode();
    /**
     * getStoreQRCode above takes no parameter, so Retrofit posts it with an empty body; this
     * variant sends the string body instead.
     */
    @POST("api/getStoreQRCodeForParams")
    Call<ResponseBody> getStoreQRCodeForParams(@Body String body);
    /**
     * These Call methods are not Observables. The caller executes or enqueues each one itself,
     * reads the image bytes from the ResponseBody and then closes it, since an unclosed body keeps
     * its connection.
     */
    @POST("api/getGoodsQRCode")
    Call<ResponseBody> getGoodsQRCode(@Body String body);
    @POST("api/shareShopImg")
    Call<ResponseBody> shareShopImg(@Body String body);
    @POST("api/sharePosterImg")
    Call<ResponseBody> sharePosterImg(@Body String body);
}
