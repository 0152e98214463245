package com.selnerio.asynctasks;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * POSTs form parameters to a URL with Volley and reports to an OnAsyncTaskListener on the main
 * thread: onTaskBegin, then onTaskComplete(true, body) or onTaskComplete(false, error text).
 * Each request keeps the URL, listener and parameters set when it began, so one instance can
 * start several in a row.
 */
public class AsyncLoadVolley {

	private static RequestQueue sRequestQueue = null;

	private String mStrUrl = "";
	private OnAsyncTaskListener mListener = null;
	private HashMap<String, String> mParameters = new HashMap<String, String>();

	public AsyncLoadVolley(Context context) {
		synchronized (AsyncLoadVolley.class) {
			if (sRequestQueue == null) {
				sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
			}
		}
	}

	public void setUrl(String strUrl) {
		mStrUrl = strUrl;
	}

	public void setOnAsyncTaskListener(OnAsyncTaskListener listener) {
		mListener = listener;
	}

	public void setBasicNameValuePair(HashMap<String, String> parameters) {
		mParameters = parameters;
	}

	public void beginTask() {
		final OnAsyncTaskListener listener = mListener;
		final Map<String, String> parameters = new HashMap<String, String>(mParameters);

		if (listener != null) listener.onTaskBegin();

		StringRequest request = new StringRequest(Request.Method.POST, mStrUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (listener != null) listener.onTaskComplete(true, response);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener != null) listener.onTaskComplete(false, error.toString());
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return parameters;
			}
		};
		request.setShouldCache(false);
		request.setTag(this);
		sRequestQueue.add(request);
	}

	public void cancelAll() {
		sRequestQueue.cancelAll(this);
	}
}
