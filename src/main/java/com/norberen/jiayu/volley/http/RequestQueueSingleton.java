package com.norberen.jiayu.volley.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.norberen.jiayuclient.network.JiaYuServerUrl;

/**
 * The one Volley queue of the app, with an ImageLoader on the same queue. Every request URL,
 * images included, goes through JiaYuServerUrl.onServer, so the jiayu.server setting points all
 * of them at one server.
 */
public class RequestQueueSingleton {
	private static RequestQueueSingleton instance;
	private final RequestQueue requestQueue;
	private final ImageLoader imageLoader;

	private RequestQueueSingleton(Context context) {
		requestQueue = Volley.newRequestQueue(context.getApplicationContext(),
				new HurlStack(new HurlStack.UrlRewriter() {
					@Override
					public String rewriteUrl(String originalUrl) {
						return JiaYuServerUrl.onServer(originalUrl);
					}
				}));
		imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static synchronized RequestQueueSingleton getInstance(Context context) {
		if (instance == null) {
			instance = new RequestQueueSingleton(context);
		}
		return instance;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		requestQueue.add(request);
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
