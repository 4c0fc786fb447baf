// Stand-in for the Facebook SDK's GraphResponse (sign-in service, not rebuilt): the reply that goes with a
// GraphRequest's JSON object; the app reads nothing from it.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
