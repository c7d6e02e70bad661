/*
 * Groups several features and passes each hook call to every member, in the order they were added.
 */
package io.chapp.wield.http.core.features;

import io.chapp.wield.http.core.RequestContext;

import java.util.ArrayList;
import java.util.List;

public class RepeatedFeature implements HttpFeature {

    private final List<HttpFeature> features;

    public RepeatedFeature() {
        // Starts empty, and an empty group does nothing on either hook.
        this.features = new ArrayList<>();
    }

    public void add(HttpFeature feature) {
        features.add(feature);
    }

    @Override
    public void applySettings(RequestContext requestContext) {
        features.forEach(feature -> feature.applySettings(requestContext));
    }

    @Override
    public void preProcess(final RequestContext requestContext) {
        features.forEach(feature -> feature.preProcess(requestContext));
    }
}
