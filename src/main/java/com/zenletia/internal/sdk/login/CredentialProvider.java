/*
 * Supplies username and password pairs for auto login, ranked by a priority value.
 */
package com.zenletia.internal.sdk.login;

public interface CredentialProvider {
    int priority();
    Credentials credentials();

    class Credentials {
        public String username, password;
    }
}
