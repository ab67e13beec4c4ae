/*
 * Makes the HTTP library's RequestParams declarable as Serializable; it adds no members.
 */
package com.mivator.jiujiugk.comm;

import com.loopj.android.http.RequestParams;

import java.io.Serializable;

public class MyRequestParams extends RequestParams implements Serializable {
}
