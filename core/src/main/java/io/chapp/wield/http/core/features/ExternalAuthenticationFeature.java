/*
 * Turns one authentication method, supplied from outside and built with an empty value map, into a
 * feature. When that method accepts a username or password, each request gets its own
 * RequestCredentials view, so username and password features write into the view and not into the
 * shared instance. When the request is applied, the view lends its values to the shared method
 * under a lock on that method, then puts the shared values back.
 */
package io.chapp.wield.http.core.features;

import io.chapp.wield.http.core.RequestContext;
import io.chapp.wield.http.core.authentication.AuthenticationMethod;
import io.chapp.wield.http.core.authentication.PasswordAuthentication;
import io.chapp.wield.http.core.authentication.UsernameAuthentication;

import java.util.Collections;

public class ExternalAuthenticationFeature extends AbstractAuthenticationFeature {

    private final AuthenticationMethod authenticationMethod;

    public ExternalAuthenticationFeature(AuthenticationMethod authenticationMethod) {
        super(Collections.emptyMap());
        this.authenticationMethod = authenticationMethod;
    }

    @Override
    protected AuthenticationMethod buildAuthentication(RequestContext requestContext) {
        // The same instance serves every request, so username or password features set their
        // values on a view of this request only.
        if (authenticationMethod instanceof UsernameAuthentication
                || authenticationMethod instanceof PasswordAuthentication) {
            return new RequestCredentials(authenticationMethod);
        }
        // A method without settable credentials is returned as is and shared by all requests.
        return authenticationMethod;
    }

    /**
     * The username and password set for one request. They are lent to the shared method only while
     * it applies, and under its lock, so other calls keep their own.
     */
    private static class RequestCredentials implements UsernameAuthentication, PasswordAuthentication {

        private final AuthenticationMethod shared;
        private String username;
        private String password;
        /**
         * The flags separate "not set" from an explicit null, so setting null on the view still
         * overrides the shared value for this request.
         */
        private boolean usernameSet;
        private boolean passwordSet;

        private RequestCredentials(AuthenticationMethod shared) {
            this.shared = shared;
        }

        @Override
        public void apply(RequestContext requestContext) {
            // Only credentials this request set, and that the shared method can take, are swapped
            // in; the others stay as the shared method holds them.
            UsernameAuthentication withUsername = usernameSet && shared instanceof UsernameAuthentication
                    ? (UsernameAuthentication) shared : null;
            PasswordAuthentication withPassword = passwordSet && shared instanceof PasswordAuthentication
                    ? (PasswordAuthentication) shared : null;
            // Reading the shared values, swapping them, applying and restoring all run under one
            // monitor, so applies made through views of the same instance happen one at a time.
            synchronized (shared) {
                String sharedUsername = withUsername == null ? null : withUsername.getUsername();
                String sharedPassword = withPassword == null ? null : withPassword.getPassword();
                try {
                    if (withUsername != null) {
                        withUsername.setUsername(username);
                    }
                    if (withPassword != null) {
                        withPassword.setPassword(password);
                    }
                    shared.apply(requestContext);
                } finally {
                    if (withUsername != null) {
                        withUsername.setUsername(sharedUsername);
                    }
                    if (withPassword != null) {
                        withPassword.setPassword(sharedPassword);
                    }
                }
            }
        }

        @Override
        public String getUsername() {
            // Reads fall through to the shared method until a username is set on the view. For
            // example, with shared "svc" this returns "svc", and after setUsername("bob") it
            // returns "bob". If the shared method has no username, this returns the view's own
            // field.
            return usernameSet || !(shared instanceof UsernameAuthentication)
                    ? username : ((UsernameAuthentication) shared).getUsername();
        }

        @Override
        public void setUsername(String username) {
            this.username = username;
            this.usernameSet = true;
        }

        @Override
        public String getPassword() {
            // Falls back to the shared password in the same way as getUsername.
            return passwordSet || !(shared instanceof PasswordAuthentication)
                    ? password : ((PasswordAuthentication) shared).getPassword();
        }

        @Override
        public void setPassword(String password) {
            this.password = password;
            this.passwordSet = true;
        }
    }
}
