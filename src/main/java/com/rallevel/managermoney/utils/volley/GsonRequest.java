/*
 * Volley request that decodes a JSON body with Gson into a ResponseEntity, using the given Type as
 * its generic argument, and hands the result or error to one ResponseListener. The static
 * factories build GET requests with params encoded into the query string. They also build POST
 * requests whose params, and optionally headers, Volley reads back through getParams and
 * getHeaders. Volley calls parseNetworkResponse off the main thread, then deliverResponse or
 * deliverError pass the outcome to the listener.
 */
package com.rallevel.managermoney.utils.volley;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.rallevel.managermoney.model.ResponseEntity;
import com.rallevel.managermoney.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GsonRequest extends Request {
	Logger logger = Logger.getDefaultLogger();
	private ResponseListener mListener;  
    private Gson mGson;
    private Map<String, String> mRequestHeaders;
    private Map<String, String> mRequestParams;
    private Type mType;  
    

    public GsonRequest(int method, String url, Type type, ResponseListener listener) {
        // The same listener also serves as Volley's error listener, since ResponseListener covers
        // both callbacks.
        super(method, url, listener); 
        mListener = listener;
        mType = type;
        mGson = new Gson();  
    }
    
    public static GsonRequest GsonGetRequest(String baseurl,Map<String, String> params,Type type, ResponseListener listener){
    	// With null params the base URL is used as given, with no '?' added.
    	String url = (params == null ? baseurl : formatURL(baseurl,params));
    	return new GsonRequest(Request.Method.GET, url, type, listener);
    }
    
    /**
     * Appends key=value pairs joined by '&', each value URL-encoded, in the map's iteration order.
     * Example: "a/b" with {x=1, y=a b} gives "a/b?x=1&y=a%20b".
     */
    private static String formatURL(String baseurl,Map<String, String> params){
    	StringBuilder stringBuilder = new StringBuilder();
    	stringBuilder.append(baseurl).append("?");
    	Set<String> set = params.keySet();
    	Iterator<String> iterator = set.iterator();
    	String key = null,value = null;
    	while(iterator.hasNext()){
    		key = iterator.next();
    		value = params.get(key);
    		// Only the value is encoded; keys are appended as they are.
    		stringBuilder.append(key + "=" + Uri.encode(value));
    		stringBuilder.append("&");
    	}
    	// Drops the trailing '&'. With an empty map this removes the '?' itself, so "a/b?" goes
    	// back to "a/b".
    	stringBuilder.deleteCharAt(stringBuilder.length() - 1);
    	return new String(stringBuilder);
    }
    
    public static GsonRequest GsonPostRequest(String baseurl,Map<String, String> params,Type type, ResponseListener listener){
		GsonRequest request = new GsonRequest(Request.Method.POST, baseurl, type, listener);
		// POST params travel in the body through getParams, not in the URL.
		request.setParams(params);
    	return request;
    }
    
    public static GsonRequest GsonPostRequest(String baseurl,Map<String, String> params,Map<String, String> headers,Type type, ResponseListener listener){
		GsonRequest request = new GsonRequest(Request.Method.POST, baseurl, type, listener);
		request.setParams(params);
		request.setHeaders(headers);
    	return request;
    }
    
  
    @Override  
    protected Response parseNetworkResponse(NetworkResponse response) {  
    	
        try { 
            String json = new String(  
            		response.data,  
                    HttpHeaderParser.parseCharset(response.headers));
            logger.d("相应"+json);
             ResponseEntity gsonResponse;
		    if (mType != null) {
		        // Builds ResponseEntity<mType> so Gson fills the generic part with real mType
		        // objects; for example, mType String.class yields ResponseEntity<String>.
		        Type realType = type(ResponseEntity.class, mType);
		        gsonResponse = mGson.fromJson(json, realType);
		    } else {
		        // Without a type, any generic contents come back as Gson's plain maps and lists.
		        gsonResponse = mGson.fromJson(json, ResponseEntity.class);
		    }
            return Response.success(  
            		gsonResponse,  
                    HttpHeaderParser.parseCacheHeaders(response)); 
        } catch (UnsupportedEncodingException e) {  
            // Only an unsupported charset becomes a ParseError at this point.
            return Response.error(new ParseError(e));
        } 
    }  
  
    @Override  
    protected void deliverResponse(Object response) {  
        // The listener receives the parsed ResponseEntity as a plain Object.
        mListener.onResponse(response);  
    }  

    @Override  
    public void deliverError(VolleyError error) {  
        logger.d(error.toString());
    	mListener.onErrorResponse(error);  
    }  
    
  
    public void setParams(Map<String, String> params) {  
        mRequestParams = params;  
    }  
  
    @Override  
    protected Map<String, String> getParams() throws AuthFailureError {  
        // Stays null when setParams was never called, and Volley then sends no form body.
        return mRequestParams;  
    }  
    
    public void setHeaders(Map<String, String> headers) {  
        mRequestHeaders = headers;  
    }  
  
    @Override  
    public Map<String, String> getHeaders() throws AuthFailureError {  
        // Volley's empty default when setHeaders was never called.
        return mRequestHeaders != null ? mRequestHeaders : super.getHeaders();
    }  
    
    /**
     * A minimal ParameterizedType that Gson can read: the raw class, the given type arguments, and
     * no owner type.
     */
    static ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
          public Type getRawType() {
            return raw;
          }

          public Type[] getActualTypeArguments() {
            return args;
          }

          public Type getOwnerType() {
            return null;
          }
        };
    }  
  
}
