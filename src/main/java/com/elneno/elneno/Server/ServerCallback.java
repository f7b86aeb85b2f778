/*
 * Receives the JSON reply of a finished ServerConnection request.
 */
package com.elneno.elneno.Server;

import org.json.JSONObject;

public interface ServerCallback {
    void setData(JSONObject json);
}
