/*
 * The two hooks a feature implements against the request context: applying settings and
 * preprocessing.
 */
package io.chapp.wield.http.core.features;

import io.chapp.wield.http.core.RequestContext;

public interface HttpFeature {

    void applySettings(RequestContext requestContext);

    void preProcess(RequestContext requestContext);

}
