/*
 * Keeps one process-wide Volley queue that every web call goes through, and init must create it
 * first. Every request, whether built by a caller or by the two execute helpers, passes through
 * addRequest, which gives it a fresh retry policy before queuing. The POST helper sends an XML
 * body in UTF-8 with the QuickBase action as a header. cancelAll drops either every queued request
 * or only those with one tag.
 */
package com.garbevia.bartenderwristbandregistry.webservices;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

public class VolleyManager {
	/**
	 * Read by addRequest, which gives each request a policy of its own: a policy keeps the retry
	 * count and backed-off timeout of the request it serves.
	 */
	public static int TIMEOUT_MS = 30 * 1000;
	/**
	 * Both fields are public and mutable; a new value applies only to requests added after the
	 * change, since each policy is built at add time.
	 */
	public static int MAX_RETRIES = 3;

	/**
	 * Null until init runs; addRequest and both cancelAll methods dereference it directly.
	 */
	private static RequestQueue mRequestQueue;
	private static Context mContext;

	private VolleyManager(){ }

	/**
	 * Must run before addRequest or cancelAll, which use the queue created here.
	 */
	public static void init(Context context){
		mContext = context;
		// Volley.newRequestQueue starts its own network threads and delivers responses and errors
		// on the main thread.
		mRequestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * With a backoff multiplier of 1, each retry adds the current timeout to itself, so the
	 * attempts wait 30 s, then 60 s, 120 s and 240 s.
	 */
	public static void addRequest(Request<?> request){
		// Every request starts with a 30 s timeout and 3 retries.
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mRequestQueue.add(request);
	}

	public static void executeNewRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener){
		// The listener receives the response body as a String.
		addRequest(new StringRequest(method, url, listener, errorListener));
	}

	/**
	 * Posts xml to a QuickBase table: the API call is named in the QUICKBASE-ACTION header.
	 */
	public static void executePostRequest(String url, final String action, final String xml,
			Response.Listener<String> listener, Response.ErrorListener errorListener){
		addRequest(new StringRequest(Request.Method.POST, url, listener, errorListener){
			@Override public String getBodyContentType(){ return "application/xml; charset=utf-8"; }

			@Override public byte[] getBody(){ return xml.getBytes(StandardCharsets.UTF_8); }

			@Override public Map<String, String> getHeaders(){ return Collections.singletonMap("QUICKBASE-ACTION", action); }
		});
	}

	public static void cancelAll(){
		// The filter accepts every request, so everything queued is cancelled, whatever its tag.
		mRequestQueue.cancelAll(new RequestQueue.RequestFilter(){
			@Override public boolean apply(Request<?> request){ return true; }
		});
	}

	public static void cancelAll(Object tag){
		mRequestQueue.cancelAll(tag);
	}

	public static Context getContext(){ return mContext; }
}
