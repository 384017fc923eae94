/*
 * Names each server request as an enum constant. LoadingHelper and both listeners use Api as their
 * key type, so their callbacks receive the constant of the call that started, failed or finished.
 * The doc-comment labels group related calls for readers only. The enum itself has no groups, so
 * every name must be unique across the whole list.
 */
package com.belravex.store.network

/**
 * Code that uses name(), valueOf() or ordinal depends on each constant's spelling and position.
 * Renaming a constant changes its name, and inserting or reordering constants shifts the ordinal
 * of every constant after it.
 */
enum class Api {
    Test,
    TestList,

    /**用户**/
    Login,
    /**
     * LoginForCode and LoginForVisitors are distinct constants from Login, so a listener that
     * checks api can tell the three login calls apart.
     */
    LoginForCode,
    LoginForVisitors,
    SendMsmCode,
    /**
     * The NoAuth suffix marks a second constant beside SendMsmCode, as UploadFileForNoAuth does
     * beside UploadFile. Both constants of each pair are separate keys.
     */
    SendMsmCodeNoAuth,
    BindPhone,
    UpdateBindPhone,
    ModifyPwd,
    VerifyCode,
    CreateAccount,
    CreateAccountForVisitors,
    UpdateAccount,
    ResetPwd,
    Logoff,

    Home,

    /**商品**/
    GoodsListForAdvert,
    GoodsListForType,
    GoodsListForVStore,
    GoodsListForPlatform,
    GoodsListForCurrency,
    GoodsListForBrand,
    GoodsListForCoupon,
    GoodsDetail,
    GoodsDetailForStore,

    MaterialCategory,
    MaterialList,
    MaterialShare,
    MaterialDownload,

    ControlGoods,
    ControlGoodsDetail,
    ControlRequest,

    Category,
    CategoryChild,

    BatchChangePrice,
    BrandList,
    BrandDetail,
    GoodsComment,
    ChooseGoods,
    IsCollect,

    ShelfLog,
    ShelfForGoodsBrand,
    ShelfForGoodsTrade,
    ShelfUpDown,
    ShelfCategory,

    /**小店**/
    StoreInfo,
    UpdateStoreName,
    StaffList,
    UpdateStaff,
    UpdateStaffStatus,
    AppendStaff,

    /**收藏**/
    CollectList,
    CollectGoods,
    CancelCollect,
    CollectDelete,

    /**地址**/
    AddressList,
    AppendAddress,
    UpdateAddress,
    DeleteAddress,
    DefaultAddress,
    AddressSetDefault,
    Area,

    /**
     * The constants from here through EarningsCheck sit under no group label, although they follow
     * the store group.
     */
    StoreOrderCount,
    CreateStoreInfo,
    AddCreateStoreInfo,
    VUserList,
    VUserCount,
    MemberList,
    MemberInfo,
    MemberTodayData,
    MemberHistoryData,
    MemberBuyGoods,
    MemberBuyOrder,
    MemberGoods,
    MemberRemark,
    VTodayInfo,
    VInfo,
    VUpdateInfo,
    VRecommend,
    VRecommendCancel,
    VShelfOff,
    VShelfOn,
    VFixChangeInfo,
    VFixChange,
    VFixChangeCalc,
    VSingleChangeInfo,
    VSingleChange,
    VSingleChangeCalc,
    EarningInfo,
    EarningWithdraw,
    EarningFlowList,
    EarningUnRecord,
    EarningHistory,
    BankInfo,
    UpdateBankInfo,
    AddBankInfo,
    AuditList,
    SaveAuditLetter,
    AuditLetterDetail,
    EarningsCheck,

    /**订单**/
    OrderCancel,
    LogisticsTotal,
    LogisticsDetail,
    LogisticsInfo,
    OrderComment,
    OrderAfterSale,
    VOrderAfterSale,
    OrderList,
    OrderDetail,
    VOrderList,

    OrderConfirm,
    ApplyOrderAfter,
    OrderAfterRequest,
    OrderAfterDetail,
    OrderAfterStoreDetail,
    SendLogisticsInfo,
    LogisticsCompany,

    /**购物车、提交订单**/
    PayWay,
    CreateOrder,
    PreOrder,
    CancelOrderAfter,
    ProviderCode,
    CalcOrderFee,
    PayCouponList,
    /**
     * PayCouponList2 is its own constant, so a when over Api must handle it separately from
     * PayCouponList.
     */
    PayCouponList2,
    PayDiscountList,
    PayConfirm,
    UploadPayCert,

    IdCardAdd,
    IdCardDel,
    IdCardInfo,
    IdCardList,
    IdCardDefault,
    IdCardModify,

    /**小店购物券管理**/
    CouponManagerList,
    CouponStop,
    CouponStart,

    /**购物券**/
    CouponList,
    CouponGet,
    CouponAppend,
    CouponDetail,
    CouponDetailGoods,
    CouponConvertList,
    CouponForGoodsDetail,
    CouponGetForGoods,

    /**限时折扣**/
    DiscountList,
    DiscountStart,
    DiscountStop,
    DiscountSave,
    DiscountDetail,
    DiscountDetailGoods,
    GoodsDetailForDiscount,


    /**
     * The display, active and live entries also carry no group label.
     */
    DisplayActive,
    DisplayDetail,
    DisplayApply,
    ActiveInfo,
    LiveList,
    LiveApplyList,
    LiveDetail,
    LiveApply,
    LiveCancel,

    Feedback,
    TraceSource,

    /**消息**/
    MessageList,
    MessageInfo,
    TrainList,
    MessageRead,
    MessageCount,

    NotifyList,
    NotifyInfo,
    NotifyDelete,

    UploadFile,
    UploadFileForNoAuth,

    KeyToValue,
    KeyToIdentify,
    AccessToken,

    Article,
    ArticleById,

    /**
     * The trailing comma after SystemConfig is legal because no enum body or members follow.
     */
    AppUpdate,
    SystemConfig,

}
