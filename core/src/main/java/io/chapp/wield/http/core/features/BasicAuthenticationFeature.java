/*
 * Builds a BasicAuthentication from the annotation's username and password attributes and hands it
 * to the base class to be installed.
 */
package io.chapp.wield.http.core.features;

import io.chapp.wield.http.core.RequestContext;
import io.chapp.wield.http.core.authentication.AuthenticationMethod;
import io.chapp.wield.http.core.authentication.BasicAuthentication;

import java.util.Map;

public class BasicAuthenticationFeature extends AbstractAuthenticationFeature {

    public BasicAuthenticationFeature(Map<String, Object> values) {
        super(values);
    }

    @Override
    protected AuthenticationMethod buildAuthentication(RequestContext requestContext) {
        // A new instance on every call means a later username or password feature changes only
        // this request's credentials.
        BasicAuthentication authentication = new BasicAuthentication();
        authentication.setUsername(getString("username"));
        authentication.setPassword(getString("password"));
        return authentication;
    }
}
