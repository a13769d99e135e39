// Stand-in for the Facebook SDK's GraphResponse: the error of a graph call, if any.
package com.facebook;

public class GraphResponse {
    private final String error;

    GraphResponse(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "{GraphResponse error: " + error + "}";
    }
}
