// Stand-in for Confluence's SystemInformationService: facts about the running host.
package com.atlassian.confluence.status.service;

import com.atlassian.confluence.status.service.systeminfo.ConfluenceInfo;

public class SystemInformationService {
    public ConfluenceInfo getConfluenceInfo() {
        return new ConfluenceInfo();
    }
}
