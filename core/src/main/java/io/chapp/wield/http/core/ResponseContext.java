/*
 * Pairs an executed OkHttp response with the request context that produced it, so response parsers
 * can see the response, the invoked method and its arguments together.
 */
package io.chapp.wield.http.core;

import okhttp3.Response;

public class ResponseContext {

    private final Response response;
    private final RequestContext requestContext;

    public ResponseContext(Response response, RequestContext requestContext) {
        this.response = response;
        this.requestContext = requestContext;
    }

    public Response getResponse() {
        return response;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

}
