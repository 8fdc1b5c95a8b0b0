/*
 * Contract for objects that convert to and from org.json objects, where getJsonKey names a nested
 * key for the payload or is null if there is none.
 */
package com.brabevel.sdk.json;

import org.json.JSONObject;

public interface JsonPayload {
    JSONObject toJson();

    void fromJson(JSONObject json);

    String getJsonKey();
}
