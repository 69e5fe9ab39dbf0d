// Stand-in for the host's User: a named user with a full name.
package com.atlassian.user;

public interface User {

    String getName();

    String getFullName();
}
