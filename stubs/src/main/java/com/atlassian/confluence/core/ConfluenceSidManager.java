// Stand-in for the host's ConfluenceSidManager: the server id, drawn at random when the site starts.
package com.atlassian.confluence.core;

import java.util.UUID;

public class ConfluenceSidManager {

    private final String sid = UUID.randomUUID().toString().toUpperCase();

    public String getSid() {
        return sid;
    }
}
