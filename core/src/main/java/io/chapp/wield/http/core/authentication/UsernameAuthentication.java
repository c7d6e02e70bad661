/*
 * An authentication method whose username can be read and replaced.
 */
package io.chapp.wield.http.core.authentication;

public interface UsernameAuthentication extends AuthenticationMethod {

    String getUsername();

    void setUsername(String username);

}
