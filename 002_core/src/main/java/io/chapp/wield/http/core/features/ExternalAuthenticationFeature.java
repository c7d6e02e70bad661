package io.chapp.wield.http.core.features;

import io.chapp.wield.http.core.RequestContext;
import io.chapp.wield.http.core.authentication.AuthenticationMethod;

import java.util.Collections;

/**
 * Wraps an authentication method supplied in code rather than by annotation; it has no attributes.
 */
public class ExternalAuthenticationFeature extends AbstractAuthenticationFeature {

    private final AuthenticationMethod authenticationMethod;

    public ExternalAuthenticationFeature(AuthenticationMethod authenticationMethod) {
        super(Collections.emptyMap());
        this.authenticationMethod = authenticationMethod;
    }

    @Override
    protected AuthenticationMethod buildAuthentication(RequestContext requestContext) {
        // The same instance is returned every time, so username or password features mutate it for
        // every request.
        return authenticationMethod;
    }
}
