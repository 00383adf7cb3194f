/*
 * Re-exports Volley's Request.Method constants so callers can pass them as the method argument of
 * the request classes in this package.
 */
package com.norberen.jiayu.volley.http;

import com.android.volley.Request.Method;

public interface HttpMethod {

	// Http请求方法：
	// 定义一个get请求的标识常量
	public static final int GET = Method.GET;
	// 定义一个post请求的标识常量
	public static final int POST = Method.POST;
	// 定义一个PUT请求的标识常量
		public static final int PUT = Method.PUT;
	// 定义一个DELETE请求的标识常量
	public static final int DELETE = Method.DELETE;
	// 定义一个HEAD请求的标识常量
	public static final int HEAD = Method.HEAD;
}
