/*
 * Sends JSON POST requests through Volley and hands each reply to one of two callback kinds,
 * chosen by the constructor that built the object. getData queues the request and can show a
 * loading dialog and an extra view. The success and error listeners both end in onPostExecute,
 * which dispatches the reply and then dismisses the dialog and hides the extra view. With a
 * ServerCallbackSquadBuilder, the action number picks which method is called.
 */
package com.elneno.elneno.Server;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.elneno.elneno.GlobalFunctions;
import com.elneno.elneno.SquadBuilderActivity;

import org.json.JSONObject;

public class ServerConnection {
    /**
     * Only the most recent dialog is tracked; getData dismisses the previous one before replacing
     * it.
     */
    private ProgressDialog progress;

    private Context context;
    private RequestQueue requestQueue;
    /**
     * Each constructor sets only one of callback and callbackSquadBuilder, and onPostExecute
     * checks callback first.
     */
    private ServerCallback callback;
    private ServerCallbackSquadBuilder callbackSquadBuilder;
    private View showExtra;

    public ServerConnection(Context context, ServerCallback callback){
        this.context = context;
        this.callback = callback;

        // Each instance creates its own request queue.
        this.requestQueue = Volley.newRequestQueue(context);
    }

    public ServerConnection(Context context, ServerCallback callback, View showExtra){
        this.context = context;
        this.callback = callback;
        this.showExtra = showExtra;

        this.requestQueue = Volley.newRequestQueue(context);
    }

    public ServerConnection(Context context, ServerCallbackSquadBuilder callbackSquadBuilder){
        this.context = context;
        this.callbackSquadBuilder = callbackSquadBuilder;

        this.requestQueue = Volley.newRequestQueue(context);
    }

    public void getData(String url, JSONObject params, boolean show){
        // Action 0 matches no squad-builder branch in onPostExecute, so only the plain callback
        // receives replies from this overload.
        getData(url, params, show, 0);
    }

    public void getData(String url, JSONObject params, boolean show, final int action){

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Exceptions thrown by a callback also land here, after onPostExecute's
                        // finally block has already dismissed the dialog.
                        try {
                            onPostExecute(response, action);
                        } catch(Exception e) {
                            e.printStackTrace();
                            GlobalFunctions.alert(context, "Error", "Something went wrong while retrieving data from the server, please try again.");
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NoConnectionError) {
                            GlobalFunctions.alert(context, "Error", "You do not have an active internet connection. Please enable your internet connection and try again.");
                        } else if (error instanceof ServerError) {
                            GlobalFunctions.alert(context, "Error", "Communication with the ElneNo server failed. Please try again.");
                        } else if (error instanceof TimeoutError) {
                            GlobalFunctions.alert(context, "Error", "Connection to the ElneNo server timed out. Please try again.");
                        } else {
                            GlobalFunctions.alert(context, "Error", "Connection to the server failed. Please try again.");
                        }

                        // Passing null skips every callback but still runs the cleanup that
                        // dismisses the dialog and hides the extra view.
                        onPostExecute(null, action);
                    }
                });

        // 30-second timeout, no retries, backoff multiplier 1.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        // The shared tag lets all such requests be cancelled together through
        // RequestQueue.cancelAll.
        jsObjRequest.setTag("SERVER_REQUEST");

        // Add the request to the RequestQueue.
        requestQueue.add(jsObjRequest);

        if(show) {
            if(progress != null)
                progress.dismiss();
            progress = new ProgressDialog(context);
            progress.setMessage("Loading...");
            progress.show();
            // The user cannot dismiss the dialog while a request to SquadBuilderActivity.saveURL
            // is pending.
            if(url.equals(SquadBuilderActivity.saveURL))
                progress.setCancelable(false);
        }
        // The extra view is shown on every call, whatever the value of show.
        if(showExtra != null)
            showExtra.setVisibility(View.VISIBLE);
    }

    protected void onPostExecute(JSONObject response, int action) {
        try {
            if(response != null) {
                if(callback != null) {
                    callback.setData(response);
                } else {
                    // 1 calls setData, 2 calls addPlayer with sub false, 3 calls setChem and 4
                    // calls savedSquadHandler; any other action does nothing.
                    if(action == 1)
                        callbackSquadBuilder.setData(response);
                    else if(action == 2)
                        callbackSquadBuilder.addPlayer(response, false);
                    else if(action == 3)
                        callbackSquadBuilder.setChem(response);
                    else if(action == 4)
                        callbackSquadBuilder.savedSquadHandler(response);
                }

            }
        } finally {
            if(progress != null) {
                progress.dismiss();
            }
            if(showExtra != null)
                showExtra.setVisibility(View.GONE);
        }
    }
}
