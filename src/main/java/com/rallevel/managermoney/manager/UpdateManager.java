package com.rallevel.managermoney.manager;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rallevel.managermoney.utils.ApiConfig;

public class UpdateManager {
	
	public static void updateVersionReq(Context context ,Response.Listener<String> listener , Response.ErrorListener errorListener) {
		
		// With no method argument, this StringRequest is a GET. The listener receives the raw
		// response body.
		StringRequest mStringRequest = new StringRequest(ApiConfig.getAppUrlUpdate(),listener, errorListener);
		
		// A new queue is created on every check rather than reusing the shared one.
		RequestQueue requestQueue = Volley.newRequestQueue(context);
		requestQueue.add(mStringRequest);
	}
}
