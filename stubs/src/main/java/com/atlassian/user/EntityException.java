// Stand-in for the host's EntityException: a user lookup that cannot be answered.
package com.atlassian.user;

public class EntityException extends Exception {

    public EntityException(String message) {
        super(message);
    }
}
