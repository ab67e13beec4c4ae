package com.mivator.jiujiugk.comm;

import com.mivator.jiujiugk.comm.http.RequestParams;

import java.io.Serializable;

public class MyRequestParams extends RequestParams implements Serializable {
}
