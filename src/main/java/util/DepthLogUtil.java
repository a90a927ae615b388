/*
 * Tracks the greatest depth reached in one session and keeps a text log of sessions in private
 * shared preferences, which sendData posts to a remote endpoint. reset starts a session by zeroing
 * depth and stamping the start time. updateDepth only ever raises the stored maximum. end stamps
 * the end time and appends one "start,end,depth" line ending in CRLF to the stored string. Nothing
 * in this class clears the log, so each post carries every session recorded so far.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DepthLogUtil {

    Context mContext;
    RequestQueue mQueue;
    SharedPreferences sharedPref;
    float depth;
    Date startTime,endTime;

    public DepthLogUtil(Context ctx) {
        mContext = ctx;
        mQueue = Volley.newRequestQueue(mContext);
        sharedPref = mContext.getSharedPreferences("depthlog", Context.MODE_PRIVATE);
        reset();
    }

    public float getDepth() {
        return depth;
    }

    public void updateDepth(float d) {
        // Depth starts at 0 after reset, so readings at or below the current peak, including
        // negative ones, change nothing.
        if(d > depth)
            depth = d;
    }

    public void reset() {
        depth = 0f;
        startTime = new Date();
        endTime = null;
    }

    public void end() {
        endTime = new Date();
        // A missing entry reads as an empty string, so the first session becomes the first line.
        String s =  sharedPref.getString("depthlog","");
        s += startTime.toString()+","+endTime.toString()+","+depth+"\r\n";
        // commit writes the change synchronously before returning, so a send that follows sees the
        // new line.
        sharedPref.edit().putString("depthlog",s).commit();
    }


    public void sendData() {
        String url = "http://divelog.example:9506/divinglog/textlog.php";

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the request body, so the log is read at
                // that moment rather than when sendData runs.
                String s = sharedPref.getString("depthlog","");
                Map<String,String> params = new HashMap<String, String>();
                params.put("data", s);
                return params;
            }
        };
        mQueue.add(stringRequest);
    }

}
