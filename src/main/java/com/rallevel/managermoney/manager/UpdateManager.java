/*
 * Checks for an app update by sending a GET to the update URL; GET is StringRequest's default
 * method when none is given. The caller's listeners receive the response body or the error.
 */
package com.rallevel.managermoney.manager;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.rallevel.managermoney.common.ManageMoneyApp;
import com.rallevel.managermoney.utils.ApiConfig;

public class UpdateManager {
	
	public static void updateVersionReq(Context context ,Response.Listener<String> listener , Response.ErrorListener errorListener) {
		
		// With Volley's default setup, both listeners are called on the main thread.
		StringRequest mStringRequest = new StringRequest(ApiConfig.getAppUrlUpdate(),listener, errorListener);
		
		// Sent through the app's shared queue.
		ManageMoneyApp.getSingleton().addToRequestQueue(mStringRequest);
	}
}
