package com.belravex.store

/**
 * Lets any object reach the application. Reading it before `AppApplication.onCreate` sets `app`
 * throws, because `app` is `lateinit`.
 */
val Any._app: AppApplication get() = AppApplication.app
