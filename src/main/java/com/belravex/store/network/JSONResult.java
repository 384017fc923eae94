/*
 * Exposes a parsed JSON answer through IHttpResult. Each getter returns its public field
 * unchanged, so a null code, message or data passes through as null, and success defaults to
 * false.
 */
package com.belravex.store.network;

import com.zhusx.core.interfaces.IHttpResult;

/**
 * Envelope of every JSON answer: {"success", "code", "message", "data"}.
 */
public class JSONResult<T> implements IHttpResult<T> {
    public boolean success;
    public String code;
    public String message;
    public T data;

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }
}
