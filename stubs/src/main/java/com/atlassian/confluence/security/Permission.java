// Stand-in for the host's Permission: what a user may do with a target.
package com.atlassian.confluence.security;

public enum Permission {
    VIEW, EDIT, ADMINISTER
}
