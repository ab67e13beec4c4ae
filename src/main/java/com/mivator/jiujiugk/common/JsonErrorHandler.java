package com.mivator.jiujiugk.common;

import com.mivator.jiujiugk.bean.ModelJsonEncode;

/**
 * 返回json中 errcode 有错误时 调用
 */
public interface JsonErrorHandler {
    /**
     * Receives the decoded response whose errcode reports an error.
     */
    void handlerError(ModelJsonEncode jsonEncode);
}
