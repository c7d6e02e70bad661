/*
 * An authentication method whose password can be read and replaced.
 */
package io.chapp.wield.http.core.authentication;

public interface PasswordAuthentication extends AuthenticationMethod {

    String getPassword();

    void setPassword(String password);
}
