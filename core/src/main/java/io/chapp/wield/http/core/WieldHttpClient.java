/*
 * Serves every call on a client proxy by turning it into an HTTP request, then turning the
 * response into the method's return value. For each call, interface-level, builder-level and
 * method-level features are applied to a fresh RequestContext in two passes, and then the URL,
 * method, body and authentication are set on the OkHttp builder. By return type, the caller gets
 * the Request, an unexecuted Call, or the executed response after error handling and the first
 * response parser that accepts it.
 */
package io.chapp.wield.http.core;

import io.chapp.wield.http.core.features.FeatureRegistry;
import io.chapp.wield.http.core.features.HttpFeature;
import io.chapp.wield.http.core.response.ResponseParser;
import io.chapp.wield.http.core.response.ResponseParserRegistry;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class WieldHttpClient implements InvocationHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(WieldHttpClient.class);

    private final FeatureRegistry featureRegistry;
    private final ResponseParserRegistry responseParserRegistry;
    /**
     * Interface features come first, then builder features; per-call method features are appended
     * after both.
     */
    private final List<HttpFeature> classLevelFeatures;
    private final OkHttpClient httpClient;

    WieldHttpClient(Class<?> type,
            List<HttpFeature> clientLevelFeatures,
            FeatureRegistry featureRegistry,
            ResponseParserRegistry responseParserRegistry) {
        this(clientLevelFeatures, featureRegistry, responseParserRegistry, featureRegistry.forInterface(type),
                new OkHttpClient());
    }

    WieldHttpClient(List<HttpFeature> clientLevelFeatures,
            FeatureRegistry featureRegistry,
            ResponseParserRegistry responseParserRegistry,
            List<HttpFeature> classLevelFeatures,
            OkHttpClient httpClient) {
        this.featureRegistry = featureRegistry;
        this.responseParserRegistry = responseParserRegistry;
        this.httpClient = httpClient;
        // Copies into a new list, so later changes to the builder's list do not affect this
        // handler.
        List<HttpFeature> features = new ArrayList<>(classLevelFeatures);
        features.addAll(clientLevelFeatures);
        this.classLevelFeatures = features;
    }

    private static boolean isReturnType(Class<?> testType, Method method) {
        return testType.isAssignableFrom(method.getReturnType());
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        // resolve features
        List<HttpFeature> features = new ArrayList<>(classLevelFeatures);
        // Method features are resolved on every call, from the method and its arguments, and come
        // last.
        features.addAll(featureRegistry.forMethod(method, args));

        try {
            return doInvoke(method, args, features);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            // Checked exceptions declared on the interface method pass through unchanged. Any
            // other checked exception, such as an IOException on a method without a throws clause,
            // is wrapped in ApiException, since a proxy throwing an undeclared checked exception
            // reaches the caller as UndeclaredThrowableException.
            for (Class<?> exceptionType : method.getExceptionTypes()) {
                if (exceptionType.isAssignableFrom(e.getClass()))
                    throw e; // just rethrow exceptions that are in the signature of the method
            }
            throw new ApiException(e.getMessage(), e);
        }

    }

    private Object doInvoke(Method method, Object[] args, Collection<HttpFeature> features) throws IOException {
        RequestContext requestContext = buildRequest(method, args, features);

        // return plain Request
        if (isReturnType(Request.class, method)) {
            return requestContext.getRequest();
        }

        final Call call = httpClient.newCall(requestContext.getRequest());
        // A Call return type hands back an unexecuted call, leaving its execution and response to
        // the caller. Any other type runs the call synchronously here.
        if (isReturnType(Call.class, method)) {
            return call;
        } else {
            ResponseContext response = new ResponseContext(call.execute(), requestContext);
            return handleResult(response);
        }
    }

    /**
     * The outcome of error handling wins. Void methods get null even on success, and an
     * unparseable body also yields null; the response is closed when nothing hands it on.
     */
    private Object handleResult(ResponseContext responseContext) throws IOException {
        ResultValue result = handleErrors(responseContext);

        // This check comes after error handling, so a void method still throws ApiRequestException
        // on a failed status. On success it gets null, with the response closed.
        if (responseContext.getRequestContext().getMethod().getReturnType().equals(Void.TYPE)) {
            responseContext.getResponse().close();
            return null;
        }

        if (result == null) {
            result = parseBody(responseContext);
        }

        if (result == null) {
            return null;
        }

        return result.getValue();
    }

    private ResultValue handleErrors(ResponseContext responseContext) throws IOException {
        Response response = responseContext.getResponse();
        // 404 and 204 become an empty Optional only for Optional return types.
        if ((response.code() == 404 || response.code() == 204) && expectsOptionalResult(responseContext)) {
            // Not Found/No Content => return an empty Optional
            response.close();
            return new ResultValue(Optional.empty());
        }

        // A successful response with no special case returns null, which sends the body on to the
        // parsers.
        if (response.isSuccessful()) {
            return null;
        }

        final Class<?> returnType = responseContext.getRequestContext().getMethod().getReturnType();
        // Methods returning ResponseBody or Response also receive failed responses, and their
        // callers check the status themselves.
        if (returnType.equals(ResponseBody.class) || returnType.equals(Response.class)) {
            return null;
        }

        @SuppressWarnings("resource")
        ResponseBody body = response.body();
        // Reads the whole body into the exception; for example, a 500 on GET /users gives status
        // 500 plus the error body bytes.
        throw new ApiRequestException(
                response.request().method(),
                response.request().url().toString(),
                response.code(),
                body == null ? null : body.bytes());
    }

    private boolean expectsOptionalResult(ResponseContext responseContext) {
        return Optional.class.isAssignableFrom(
                responseContext.getRequestContext().getMethod().getReturnType());
    }

    private ResultValue parseBody(ResponseContext responseContext) throws IOException {
        // Parsers are tried in registry order, and the first whose canConform accepts the response
        // wins.
        for (ResponseParser responseParser : responseParserRegistry.getParsers()) {
            if (responseParser.canConform(responseContext)) {
                return new ResultValue(responseParser.parse(responseContext));
            }
        }
        // Reached only when no parser matched. The content type is looked up just for the warning,
        // with "missing" as the fallback.
        String contentType = "missing";
        ResponseBody responseBody = responseContext.getResponse().body();
        if (responseBody != null) {
            MediaType mediaType = responseBody.contentType();
            if (mediaType != null) {
                contentType = mediaType.toString();
            }
        }
        LOGGER.warn("No matching response parser was found for content type '{}' target '{}'.",
                contentType,
                responseContext.getRequestContext().getMethod().getGenericReturnType());
        // Closed here because nothing will read the body.
        responseContext.getResponse().close();
        return null;
    }

    private RequestContext buildRequest(Method method, Object[] args, Collection<HttpFeature> features) {
        final RequestContext requestContext = new RequestContext(new Request.Builder(), method, args);

        // Every feature applies its settings before any feature pre-processes, so each preProcess
        // sees all settings. Within each pass, features run in list order.
        features.forEach(feature -> feature.applySettings(requestContext));
        features.forEach(feature -> feature.preProcess(requestContext));

        finishRequest(requestContext);
        return requestContext;
    }

    private void finishRequest(RequestContext requestContext) {
        // Authentication runs last, after the URL and method are on the builder, so it can work on
        // the otherwise finished builder.
        requestContext.getRequestBuilder()
                .url(buildUrl(requestContext).toString())
                .method(requestContext.getRequestMethod(), requestContext.getRequestBody());

        if (requestContext.getAuthenticationMethod() != null) {
            requestContext.getAuthenticationMethod().apply(requestContext);
        }
    }

    private URI buildUrl(RequestContext requestContext) {
        URI requestUrl = requestContext.getRequestUrl();
        // Without a URL from any feature, the call fails here before anything is sent.
        if (requestUrl == null) {
            throw new IllegalArgumentException("Missing baseUrl");
        }

        if (requestContext.getRequestPath().isEmpty()) {
            return requestUrl;
        }

        String baseUrl = requestUrl.toString();
        String path = requestContext.getRequestPath();
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        return URI.create(baseUrl + path);
    }

    /**
     * Separates a decided result, which may itself be null, from the plain null that tells
     * handleResult to keep going.
     */
    private static class ResultValue {
        private final Object value;

        private ResultValue(Object value) {
            this.value = value;
        }

        public Object getValue() {
            return value;
        }
    }
}
