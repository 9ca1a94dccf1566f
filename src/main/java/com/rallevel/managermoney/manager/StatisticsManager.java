/*
 * Sends two kinds of device statistics as form-encoded POSTs. The first is a launch report with
 * app version, channel, device ID, model and screen size; the second is a registration report
 * marked with flag=register and register=1. Each method builds a StringRequest whose overridden
 * getParams supplies the fields. Both only print the response or error to standard output.
 */
package com.rallevel.managermoney.manager;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rallevel.managermoney.BuildConfig;
import com.rallevel.managermoney.common.ManageMoneyApp;
import com.rallevel.managermoney.utils.ApiConfig;
import com.rallevel.managermoney.utils.DeviceUtil;

import java.util.HashMap;

/**
 * Each post goes through the app's shared Volley queue. The fields are overwritten on every call.
 */
public class StatisticsManager {

	private Context mContext;
	private StringRequest mStringRequest;
    private RequestQueue mRequestQueue;
	
	
	public StatisticsManager(Context mContext) {
		super();
		// The context is kept for getParams, which Volley calls when it encodes the body, possibly
		// after the posting method has returned. The context therefore has to stay usable until
		// the request is sent.
		this.mContext = mContext;
	}


	public void statistics_data_volley_post(){
		  	
	    // POST参数
		String url = ApiConfig.getApiUrlStatisticsData();
	    // Fetches the queue from the app-wide singleton on every call, so the stored field always
	    // points at the same shared queue.
	    mRequestQueue = ManageMoneyApp.getSingleton().getRequestQueue();
		mStringRequest = new StringRequest(Request.Method.POST,url,
		        new Response.Listener<String>() {
	            @Override
	            public void onResponse(String response) {
	            	System.out.print(response.toString());
	            }
	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	System.out.println("请求失败"+error.toString());
	            }
	        }) {
	    

	        @Override
	        protected HashMap getParams() throws AuthFailureError {
	            HashMap<String, String> map = new HashMap<String, String>();
	            map.put("appVersion", BuildConfig.VERSION_NAME);
	            map.put("channel", DeviceUtil.getChannel(mContext));
	            map.put("deviceId", DeviceUtil.getDeviceId(mContext));
	            map.put("deviceModel", DeviceUtil.getDeviceModel());
	            map.put("deviceType", "android");
	            map.put("screenSize", DeviceUtil.getResolution(mContext));
	            return map;
	        }
	    };
        // Enqueues the request and returns immediately; the listeners above run when the reply or
        // the failure arrives.
        mRequestQueue.add(mStringRequest);
	}
	
	/**
	 * Compared with the launch report, this one sends no version, channel or screen size, and adds
	 * the flag and register markers.
	 */
	public void statistics_data_register_post(){
	  	
	    // POST参数
		String url = ApiConfig.getApiUrlStatistics();
	    mRequestQueue = ManageMoneyApp.getSingleton().getRequestQueue();
		mStringRequest = new StringRequest(Request.Method.POST,url,
		        new Response.Listener<String>() {
	            @Override
	            public void onResponse(String response) {
	            	System.out.print(response.toString());
	            }
	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	System.out.println("请求失败"+error.toString());
	            }
	        }) {
	    

	        @Override
	        protected HashMap getParams() throws AuthFailureError {
	            HashMap<String, String> map = new HashMap<String, String>();
	            map.put("deviceId", DeviceUtil.getDeviceId(mContext));
	            map.put("deviceModel", DeviceUtil.getDeviceModel());
	            map.put("deviceType", "android");
	            map.put("flag", "register");
	            map.put("register", "1");
	            return map;
	        }
	    };
        mRequestQueue.add(mStringRequest);
	}
	
}
