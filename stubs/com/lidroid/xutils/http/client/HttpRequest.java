// Stand-in written for this project: replaces xUtils 2's HttpRequest (only its method enum).
package com.lidroid.xutils.http.client;

public final class HttpRequest {
    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }
}
