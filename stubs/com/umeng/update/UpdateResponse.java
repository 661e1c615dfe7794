// Stand-in for the Umeng UpdateResponse: the fields the app reads (stored as JSON by the app).
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String updateLog;
}
