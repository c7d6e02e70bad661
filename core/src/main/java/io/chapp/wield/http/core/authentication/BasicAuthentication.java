package io.chapp.wield.http.core.authentication;

import io.chapp.wield.http.core.RequestContext;

import okhttp3.Credentials;

/**
 * HTTP Basic authentication: sends username:password in the Authorization header.
 */
public class BasicAuthentication implements UsernameAuthentication, PasswordAuthentication {

    /**
     * Both fields start null. Set both before apply, which sends them as a Basic Authorization
     * header.
     */
    private String username;
    private String password;

    @Override
    public void apply(RequestContext requestContext) {
        // header replaces any Authorization value set earlier on this builder.
        requestContext.getRequestBuilder().header("Authorization", Credentials.basic(username, password));
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }
}
