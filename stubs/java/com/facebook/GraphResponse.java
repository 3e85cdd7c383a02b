// Stand-in for the Facebook SDK 4's GraphResponse: the JSON the stand-in GraphRequest computed, or none (an error).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject graphObject;

    GraphResponse(JSONObject graphObject) {
        this.graphObject = graphObject;
    }

    public JSONObject getJSONObject() {
        return graphObject;
    }

    @Override
    public String toString() {
        return "{Response:  responseCode: " + (graphObject != null ? 200 : 400) + ", graphObject: " + graphObject + "}";
    }
}
