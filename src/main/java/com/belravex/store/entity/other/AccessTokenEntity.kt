/*
 * Wraps an access-token response as its own HTTP result, so success depends only on the token
 * text.
 */
package com.belravex.store.entity.other

import com.zhusx.core.interfaces.IHttpResult

data class AccessTokenEntity(
  val access_token: String,
  val expires_in: Int
): IHttpResult<AccessTokenEntity>{
  override val code: String
    get() = ""

  override val data: AccessTokenEntity
    get() = this

  override val message: String
    get() = "拉取accessToken失败"

  /**
   * A blank or whitespace-only token counts as failure.
   */
  override val isSuccess: Boolean
    get() = access_token.isNotBlank()
}
