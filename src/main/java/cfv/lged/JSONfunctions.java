/*
 * Fetches a URL over HTTP with Apache HttpClient and parses the whole response body as one JSON
 * object. The two shorter overloads only fill in defaults, first GET and then no form data, and
 * pass through to the three-argument method. That method sends the request, reads the body into a
 * string and parses it. It returns null and logs under "log_tag" at whichever of those three
 * stages fails.
 */
package cfv.lged;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONfunctions 
{
	
	public static JSONObject getJSONfromURL(String url) {
		return getJSONfromURL(url, "GET");
	}
	public static JSONObject getJSONfromURL(String url, String requestType) {
		return getJSONfromURL(url, requestType, null);
	}
	/**
	 * For POST the pairs go into a URL-encoded form body. For GET they are appended to the URL as
	 * a UTF-8 query string, so pairs a=1 and b="x y" turn /path into /path?a=1&b=x+y. Any other
	 * requestType sends nothing and leaves is null, so the read step below fails and returns null.
	 */
	public static JSONObject getJSONfromURL(String url, String requestType, List<NameValuePair> data) {
		
		InputStream is = null;
        String result="";
        JSONObject jObject = null;
        
		// http request
        try {
            if("POST".equals(requestType)){
	            HttpClient httpclient = new DefaultHttpClient();
	            HttpPost httppost = new HttpPost(url);
	            if (data != null)
	            	httppost.setEntity(new UrlEncodedFormEntity(data));
	            HttpResponse response = httpclient.execute(httppost);
	            HttpEntity entity = response.getEntity();
	            is = entity.getContent();
            }
            else if("GET".equals(requestType)) {
	            HttpClient httpclient = new DefaultHttpClient();
	            if (data != null) {
	            	url += "?" + URLEncodedUtils.format(data, "utf-8");
	            }
	            	
	            HttpGet httpget = new HttpGet(url);
	            HttpResponse response = httpclient.execute(httpget);
	            HttpEntity entity = response.getEntity();
	            is = entity.getContent();
            }
            
            
        }
        catch(Exception e)
        {
        	Log.e("log_tag", "Error in http connection "+e.toString());
        	return null;
        }
        
      //convert response to string
        try{
               BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
               StringBuilder sb = new StringBuilder();
               String line = null;
               // readLine strips line endings, so each line is re-terminated with \n and a
               // non-empty body always ends in a newline, which the JSON parser treats as
               // whitespace; an empty body leaves result empty and parsing returns null.
               while ((line = reader.readLine()) != null) {
                       sb.append(line + "\n");
               }
               result=sb.toString();
        }
        catch(Exception e)
        {
        	Log.e("log_tag", "Error converting result "+e.toString());
        	return null;
        }
        finally
        {
        	// Runs on every way out of the read step, including its early return, so the stream is
        	// closed before parsing; a failure to close is ignored.
        	try { if (is != null) is.close(); } catch (IOException e) {}
        }
         
        //parse json data
        try{
        	jObject = new JSONObject(result);
        }
        catch(JSONException e)
        {
        	Log.e("log_tag", "Error parsing data "+e.toString());
        	return null;
        }
        
		return jObject;    
	}
}
