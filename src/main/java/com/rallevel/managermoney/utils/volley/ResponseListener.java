/*
 * Joins Volley's success and error callbacks so one object can receive both outcomes.
 */
package com.rallevel.managermoney.utils.volley;

import com.android.volley.Response;

public interface ResponseListener extends Response.ErrorListener, Response.Listener {

}
