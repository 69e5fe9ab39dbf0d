// Stand-in for the host's SearchManager: searches the pages, blog posts and user profiles in memory.
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.PersonalInformationManager;
import com.atlassian.confluence.user.UserAccessor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Unlike Confluence, where SearchManager is an interface whose search queries the search index and
 * declares InvalidSearchException, this stub goes through all content from PageManager plus every
 * active user's profile in memory, keeps those the ISearch matches and the current user may view,
 * and throws no checked exception.
 */
public class SearchManager {

    private final PageManager pageManager;
    private final PermissionManager permissionManager;
    private final UserAccessor userAccessor;
    private final PersonalInformationManager personalInformationManager;

    public SearchManager(PageManager pageManager, PermissionManager permissionManager, UserAccessor userAccessor,
            PersonalInformationManager personalInformationManager) {
        this.pageManager = pageManager;
        this.permissionManager = permissionManager;
        this.userAccessor = userAccessor;
        this.personalInformationManager = personalInformationManager;
    }

    /** Only what the current user may view is found. */
    public SearchResults search(ISearch search) {
        List<ContentEntityObject> candidates = new ArrayList<>(pageManager.getAllContent());
        for (ConfluenceUser user : userAccessor.getUsers()) {
            if (user.isActive()) {
                candidates.add(personalInformationManager.getOrCreatePersonalInformation(user));
            }
        }
        ConfluenceUser user = AuthenticatedUserThreadLocal.get();
        List<ContentEntityObject> found = new ArrayList<>();
        for (ContentEntityObject content : candidates) {
            if (search.matches(content) && permissionManager.hasPermission(user, Permission.VIEW, content)) {
                found.add(content);
            }
        }
        if (search.isNewestFirst()) {
            found.sort(Comparator.comparing(ContentEntityObject::getLastModificationDate).reversed());
        }
        int from = Math.min(Math.max(search.getStartOffset(), 0), found.size());
        int to = (int) Math.min((long) from + search.getLimit(), found.size());
        List<AbstractSearchResult> results = new ArrayList<>();
        for (ContentEntityObject content : found.subList(from, to)) {
            results.add(new AbstractSearchResult(content) {
            });
        }
        return new SearchResults(results);
    }

    /** Pages and blog posts whose wiki body uses the macro, as "{name}" or "{name:...}". */
    public int countContentWithMacro(String macroName) {
        Pattern macro = Pattern.compile("\\{" + Pattern.quote(macroName) + "[:}]");
        int count = 0;
        for (AbstractPage content : pageManager.getAllContent()) {
            if (macro.matcher(content.getBodyAsString()).find()) {
                count++;
            }
        }
        return count;
    }
}
