/*
 * Carries the details of an HTTP request that got an unsuccessful response: its method, URL,
 * status code and raw body bytes. These stay available through getters, and a readable message is
 * built from them once, at construction.
 */
package io.chapp.wield.http.core;

public class ApiRequestException extends ApiException {

    private final String requestMethod;
    private final String requestUrl;
    private final int statusCode;
    private final byte[] responseBody;

    public ApiRequestException(String requestMethod, String requestUrl, int statusCode, byte[] responseBody) {
        super(constructMessage(requestMethod, requestUrl, statusCode, responseBody));

        this.requestMethod = requestMethod;
        this.requestUrl = requestUrl;
        this.statusCode = statusCode;
        this.responseBody = responseBody;
    }

    private static String constructMessage(String requestMethod, String requestUrl, int statusCode, byte[] responseBody) {
        String message = requestMethod + " " + requestUrl + " failed.\n" +
                "Status: " + statusCode;
        if (responseBody != null) {
            String bodyString = new String(responseBody);
            if (bodyString.length() > 500) {
                bodyString = bodyString.substring(0, 500);
            }
            message += "\nBody: " + bodyString;
        }
        return message;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getResponseBody() {
        return responseBody;
    }
}
