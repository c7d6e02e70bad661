/*
 * Adds one header to the request builder, named by the "name" attribute, with the "value"
 * attribute or the parameter's argument as its value.
 */
package io.chapp.wield.http.core.features;

import io.chapp.wield.http.core.RequestContext;

import java.util.Map;

public class HeaderFeature extends AbstractHttpFeature {

    public HeaderFeature(Map<String, Object> values) {
        super(values);
    }

    @Override
    public void applySettings(RequestContext requestContext) {
        requestContext.getRequestBuilder().header(getString("name"), getString());
    }
}
