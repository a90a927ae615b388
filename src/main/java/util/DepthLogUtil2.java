/*
 * Keeps a JSON array of timestamped dive samples, stores it in private shared preferences under
 * one key, and posts the stored text to a remote endpoint. The constructor reloads any saved
 * array, so new samples extend earlier ones. addLog appends only to memory. save must run before a
 * send for new samples to reach the server, because every sendData variant reads the preference
 * string and not the in-memory array. The three sendData overloads differ only in where the
 * server's reply goes: it is discarded, shown as text in a TextView, or rendered as HTML in a
 * WebView.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DepthLogUtil2 {

    Context mContext;
    RequestQueue mQueue;
    SharedPreferences sharedPref;
    float depth;
    Date startTime, endTime;
    String prefKey = "depthlog2";
    JsonArray ja;
    /**
     * Formats each sample's time with millisecond precision in the device's default time zone.
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public DepthLogUtil2(Context ctx) {
        mContext = ctx;
        mQueue = Volley.newRequestQueue(mContext);
        sharedPref = mContext.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
        // A null result means nothing was saved yet and gives an empty array; a stored string is
        // parsed back and must hold a JSON array.
        String log = sharedPref.getString(prefKey, null);
        if (log != null)
            ja = new JsonParser().parse(log).getAsJsonArray();
        else
            ja = new JsonArray();
    }

    public void addLog(double depth, double pressure, double ndl) {
        JsonObject o = new JsonObject();
        o.addProperty("depth", depth);
        // The value passed as pressure is stored under the key "depthValue".
        o.addProperty("depthValue", pressure);
        o.addProperty("ndl", ndl);
        Date date = new Date();
        o.addProperty("time", df.format(date));
        // The sample lives only in memory until save is called.
        ja.add(o);
    }

    public void save() {
        // Serialises the whole array each time, so the stored string grows with every sample and
        // is rewritten in full.
        sharedPref.edit().putString(prefKey, ja.toString()).commit();
    }


    public void sendData() {
        String url = "http://divelog.example:9506/divinglog/divinglog2.php";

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
                // The stored text is read when the request body is built; if save has never run,
                // an empty string is sent as data.
                String s = sharedPref.getString(prefKey, "");
                Map<String, String> params = new HashMap<String, String>();
                params.put("data", s);
                return params;
            }
        };
        mQueue.add(stringRequest);
    }

    public void sendData(final TextView textView) {
        String url = "http://divelog.example:9506/divinglog/divinglog2.php";

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The server's reply is shown verbatim as the view's text.
                        textView.setText(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String s = sharedPref.getString(prefKey, "");
                Map<String, String> params = new HashMap<String, String>();
                params.put("data", s);
                return params;
            }
        };
        mQueue.add(stringRequest);
    }

    public void sendData(final WebView web) {
        String url = "http://divelog.example:9506/divinglog/divinglog2.php";

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The server's reply is loaded into the given WebView as an HTML page.
                        web.loadData(response, "text/html", "utf-8");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String s = sharedPref.getString(prefKey, "");
                Map<String, String> params = new HashMap<String, String>();
                params.put("data", s);
                return params;
            }
        };
        mQueue.add(stringRequest);
    }

    public void sendData2(TextView textView) {
        textView.setText("??");
    }

    public String getLog() {
        // Returns the saved JSON text, or an empty string if save has never run; samples added
        // since the last save are not included.
        return sharedPref.getString(prefKey, "");
    }

}
