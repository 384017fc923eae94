// Stand-in for the unserved com.zhusx core library: result of a request.
package com.zhusx.core.interfaces

interface IHttpResult<out T> {
    val code: String
    val data: T
    val message: String
    val isSuccess: Boolean
}
