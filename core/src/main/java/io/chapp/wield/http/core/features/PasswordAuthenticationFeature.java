/*
 * Sets the password on the authentication method already on the request context, taking it from
 * the annotation value or the parameter argument.
 */
package io.chapp.wield.http.core.features;

import io.chapp.wield.http.core.RequestContext;
import io.chapp.wield.http.core.authentication.AuthenticationMethod;
import io.chapp.wield.http.core.authentication.PasswordAuthentication;

import java.util.Map;

public class PasswordAuthenticationFeature extends AbstractHttpFeature {

    public PasswordAuthenticationFeature(Map<String, Object> values) {
        super(values);
    }

    @Override
    public void applySettings(RequestContext requestContext) {
        // When no method is set, or the method cannot take a password, the value is dropped
        // without an error.
        AuthenticationMethod authenticationMethod = requestContext.getAuthenticationMethod();
        // Needs an authentication feature applied earlier.
        if (authenticationMethod instanceof PasswordAuthentication) {
            ((PasswordAuthentication)authenticationMethod).setPassword(getString());
        }
    }
}
