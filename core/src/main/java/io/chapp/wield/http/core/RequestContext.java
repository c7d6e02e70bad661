/*
 * Holds the mutable state of one request while features fill it in. That state is the OkHttp
 * builder, the invoked method and its arguments, and settings such as HTTP method, path, base URL,
 * body and authentication. WieldHttpClient reads these settings to finish the builder, and
 * getRequest then turns it into the final Request.
 */
package io.chapp.wield.http.core;

import io.chapp.wield.http.core.authentication.AuthenticationMethod;

import java.lang.reflect.Method;
import java.net.URI;

import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestContext {

    private final Request.Builder requestBuilder;
    private final Method method;
    private final Object[] args;

    private Request request;
    /**
     * Defaults are GET and an empty path; an empty path makes the URL building use the base URL
     * unchanged. The URL, body and authentication start as null.
     */
    private String requestMethod = "GET";
    private String requestPath = "";
    private URI requestUrl;
    private RequestBody requestBody;
    private AuthenticationMethod authenticationMethod;

    public RequestContext(Request.Builder requestBuilder, Method method, Object[] args) {
        this.requestBuilder = requestBuilder;
        this.method = method;
        this.args = args;
    }

    public Request.Builder getRequestBuilder() {
        return requestBuilder;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getArgs() {
        return args;
    }

    /**
     * Builds on the first call and caches the result, so builder changes made after that are not
     * seen. It must only be called once URL and method are set.
     */
    public Request getRequest() {
        if (request == null) {
            request = requestBuilder.build();
        }
        return request;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public String getRequestPath() {
        return requestPath;
    }

    public void setRequestPath(String requestPath) {
        this.requestPath = requestPath;
    }

    public URI getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(URI requestUrl) {
        this.requestUrl = requestUrl;
    }

    public RequestBody getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    public AuthenticationMethod getAuthenticationMethod() {
        return authenticationMethod;
    }

    public void setAuthenticationMethod(AuthenticationMethod authenticationMethod) {
        this.authenticationMethod = authenticationMethod;
    }
}
