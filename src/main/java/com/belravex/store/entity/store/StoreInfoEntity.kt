package com.belravex.store.entity.store

/**
 * 店铺信息: the login account and its store (shopVO), cached as UserInfoManager.vStore.
 */
data class StoreInfoEntity(
    val account: String?,
    var phone: String?,
    val name: String?,
    val shopVO: ShopVO?
) {
    /**
     * verifyStatus "10" means the store has passed review. type is non-null because
     * DataDirTextView.setData takes it as is.
     */
    data class ShopVO(
        val verifyStatus: String?,
        val id: String?,
        val code: String?,
        val name: String?,
        val corporateName: String?,
        val corporateIdentityCard: String?,
        val businessLicenseName: String?,
        val businessLicenseCode: String?,
        val type: String,
        val typeName: String?,
        val attribute: String?,
        val attributeName: String?,
        val province: String?,
        val provinceName: String?,
        val municipality: String?,
        val municipalityName: String?,
        val district: String?,
        val districtName: String?,
        val address: String?,
        val contactUser: String?,
        val contactPhone: String?,
        val businessLicense: String?,//营业执照
        val idCardFront: String?,
        val idCardReverse: String?,
        val bank: Bank?
    )

    /**
     * remitType "1" is a personal card, "2" a company account; isNetSign is a number here.
     */
    data class Bank(
        val remitType: String?,
        val isNetSign: Int,
        val accountName: String?,
        val bankName: String?,
        val depositBank: String?,
        val bankCardNumber: String?
    )
}
