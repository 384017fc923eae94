/*
 * Declares a paged staff list, binding the nested Staff record as the element type of
 * BasePageEntity.
 */
package com.belravex.store.entity.user

import com.belravex.store.entity.other.BasePageEntity

class StaffListEntity : BasePageEntity<StaffListEntity.Staff>() {

    /**
     * status is the only var, so a staff member's state can be reassigned in place; rates and
     * royaltySum stay String values.
     */
    data class Staff(
        // 账号
        val account: String,
        // 员工ID
        val id: String,
        // 员工姓名
        val name: String,
        // 手机号
        val phone: String,
        val raisePriceRate: String,
        // 提成点设置百分点
        val royaltyRate: String,
        val royaltySum: String,
        // 提成点类型
        val royaltyType: String,
        // 提成点类型名称
        val royaltyTypeName: String,
        // 员工状态
        var status: String,
        // 员工类型
        val type: String,
        // 员工类型名称
        val typeName: String
    )

}
