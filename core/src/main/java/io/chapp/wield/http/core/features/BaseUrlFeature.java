/*
 * Sets the request URL from the annotation's value string.
 */
package io.chapp.wield.http.core.features;

import io.chapp.wield.http.core.RequestContext;

import java.net.URI;
import java.util.Map;

public class BaseUrlFeature extends AbstractHttpFeature {

    public BaseUrlFeature(Map<String, Object> values) {
        super(values);
    }

    @Override
    public void applySettings(RequestContext requestContext) {
        // URI.create throws IllegalArgumentException on malformed text and NullPointerException
        // when the value is missing.
        requestContext.setRequestUrl(URI.create(getString()));
    }

}
