/*
 * Holds one Volley request queue for the whole process. getInstance creates the holder on its
 * first call under the class lock, and every later call returns that same instance.
 */
package com.rallevel.managermoney.common;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestQueueSingleton {

    RequestQueue mRequestQueue;
    private static RequestQueueSingleton mSingleton = null;
    private static Context applicationContext;

    /**
     * The context from the first getInstance call is kept statically and used to build the queue;
     * contexts passed on later calls are ignored.
     */
    private RequestQueueSingleton(Context context) {
        applicationContext = context;
        mRequestQueue = getRequestQueue();
    }

    public static synchronized RequestQueueSingleton getInstance(Context context) {
        if (mSingleton == null) {
            mSingleton = new RequestQueueSingleton(context);
        }
        return mSingleton;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(applicationContext);
        }
        return mRequestQueue;
    }

    /**
     * Enqueues the request on the shared queue, which sends it asynchronously; this method returns
     * at once.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

}
