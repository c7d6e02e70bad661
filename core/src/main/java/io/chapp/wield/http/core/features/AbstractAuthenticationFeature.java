/*
 * Base for features that build an authentication method from their values and store it on the
 * request context when settings are applied.
 */
package io.chapp.wield.http.core.features;

import io.chapp.wield.http.core.RequestContext;
import io.chapp.wield.http.core.authentication.AuthenticationMethod;

import java.util.Map;

public abstract class AbstractAuthenticationFeature extends AbstractHttpFeature {

    public AbstractAuthenticationFeature(Map<String, Object> values) {
        super(values);
    }

    @Override
    public void applySettings(RequestContext requestContext) {
        requestContext.setAuthenticationMethod(buildAuthentication(requestContext));
    }

    /**
     * Subclasses choose whether to return a fresh instance for each call or a shared one.
     */
    protected abstract AuthenticationMethod buildAuthentication(RequestContext requestContext);

}
