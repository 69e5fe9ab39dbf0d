// Stand-in for the host's PersonalInformationManager: one PersonalInformation per user name.
package com.atlassian.confluence.user;

import java.util.HashMap;
import java.util.Map;

public class PersonalInformationManager {

    private final Map<String, PersonalInformation> informations = new HashMap<>();

    public PersonalInformation getOrCreatePersonalInformation(ConfluenceUser user) {
        return informations.computeIfAbsent(user.getName(), name -> new PersonalInformation(user));
    }
}
