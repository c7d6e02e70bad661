/*
 * Sets the HTTP verb and, when one is given, the request path. During preprocessing it replaces
 * {name} placeholders in the path with URL-encoded arguments of the invoked method. A placeholder
 * matches a parameter by its non-empty @Parameter value, or otherwise by the reflected parameter
 * name.
 */
package io.chapp.wield.http.core.features;

import io.chapp.wield.http.core.RequestContext;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Parameter;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RequestMethodFeature extends AbstractHttpFeature {

    /**
     * Braces must enclose word characters only, so {id} is a placeholder but {user-id} is not.
     */
    private static final Pattern SUBSTITUTION_REPLACEMENT_PATTERN = Pattern.compile("\\{(\\w+)\\}");

    private final String method;

    public RequestMethodFeature(String method, Map<String, Object> values) {
        super(values);
        this.method = method;
    }

    @Override
    public void applySettings(RequestContext requestContext) {
        requestContext.setRequestMethod(method);
        String path = getString();
        // An annotation without a path keeps whatever path the context already holds.
        if (path != null) {
            requestContext.setRequestPath(path);
        }
    }

    @Override
    public void preProcess(final RequestContext requestContext) {
        String path = requestContext.getRequestPath();
        // Requires a non-null path on the context.
        if (path.contains("{")) {
            requestContext.setRequestPath(resolveSubstitutions(path, requestContext));
        }
    }

    private String resolveSubstitutions(String path, RequestContext requestContext) {
        String result = path;

        Matcher matcher = SUBSTITUTION_REPLACEMENT_PATTERN.matcher(result);
        // After each replacement the matcher is reset onto the new string and goes on after the
        // inserted text, which is never scanned again. A placeholder with no matching parameter is
        // left as is.
        while (matcher.find()) {
            MatchResult matchResult = matcher.toMatchResult();
            // The first group is the name between the braces, such as "id" in "{id}".
            String parameterName = matchResult.group(1);

            Parameter[] parameters = requestContext.getMethod().getParameters();
            for (int i = 0; i < parameters.length; i++) {
                if (getParameterName(parameters[i]).equals(parameterName)) {
                    // Example: path "/users/{id}" with id = 7 becomes "/users/7"; a null argument
                    // becomes "null". The value is encoded as one path segment, so "a/b?c" gives
                    // "a%2Fb%3Fc".
                    String replacement = encodePathSegment(String.valueOf(requestContext.getArgs()[i]));
                    result = result.substring(0, matcher.start()) + replacement + result.substring(matchResult.end());
                    matcher.reset(result).region(matchResult.start() + replacement.length(), result.length());
                    break;
                }
            }
        }

        return result;
    }

    private static String encodePathSegment(String value) {
        try {
            // URLEncoder does form encoding, where a space becomes "+". The replace turns it into
            // "%20" as path segments need, and a literal plus is already "%2B" so it is
            // unaffected.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // The platform always supports UTF-8.
            throw new IllegalStateException(e);
        }
    }

    private String getParameterName(Parameter parameter) {
        io.chapp.wield.http.api.features.Parameter parameterAnnotation = parameter.getAnnotation(io.chapp.wield.http.api.features.Parameter.class);
        // An empty @Parameter value falls back to the reflected name, which is "arg0"-style unless
        // the code is compiled with -parameters.
        if (parameterAnnotation != null && !parameterAnnotation.value().isEmpty()) {
            return parameterAnnotation.value();
        }

        return parameter.getName();
    }
}
