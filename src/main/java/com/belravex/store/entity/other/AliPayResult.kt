package com.belravex.store.entity.other

/**
 * The map PayTask.payV2 returns; resultStatus "9000" means paid.
 */
class AliPayResult(private val rawResult: Map<String, String>) {
    fun getResultStatus(): String? = rawResult["resultStatus"]
}
