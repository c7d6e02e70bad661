/*
 * Contract for adding credentials to a request through its request context.
 */
package io.chapp.wield.http.core.authentication;

import io.chapp.wield.http.core.RequestContext;

public interface AuthenticationMethod {

    void apply(RequestContext requestContext);

}
