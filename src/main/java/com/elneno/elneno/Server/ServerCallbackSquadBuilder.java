/*
 * Squad-builder replies, which ServerConnection routes to one of these methods by its action
 * number.
 */
package com.elneno.elneno.Server;

import org.json.JSONObject;

public interface ServerCallbackSquadBuilder {
    void setData(JSONObject json);
    void setChem(JSONObject json);
    void addPlayer(JSONObject json, boolean sub);
    void savedSquadHandler(JSONObject json);
}
