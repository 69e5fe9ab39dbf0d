// Stand-in for the host's CQLSearchService: runs "field = value [AND ...] [ORDER BY field [ASC|DESC]]" over pages and blog posts.
package com.atlassian.confluence.api.service.search;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.api.model.pagination.PageRequest;
import com.atlassian.confluence.api.model.pagination.PageResponse;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fields: type (page, blogpost) and space or space.key; order by title, created or
 * lastmodified. Values are words or double-quoted strings with backslash escapes. Only content
 * the current user may view is found.
 */
public class CQLSearchService {

    private static final Pattern TOKEN = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|=|[^\\s=\"]+");

    private final PageManager pageManager;
    private final PermissionManager permissionManager;

    public CQLSearchService(PageManager pageManager, PermissionManager permissionManager) {
        this.pageManager = pageManager;
        this.permissionManager = permissionManager;
    }

    private record Token(String text, boolean quoted) {
        boolean is(String keyword) {
            return !quoted && text.equalsIgnoreCase(keyword);
        }
    }

    /**
     * The expansions argument is ignored and each result holds only an id, whereas Confluence's
     * service loads the requested properties with the results.
     */
    public PageResponse<Content> searchContent(String cql, PageRequest request, Expansion... expansions) {
        List<Token> tokens = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(cql);
        while (matcher.find()) {
            tokens.add(matcher.group(1) != null ? new Token(matcher.group(1).replaceAll("\\\\(.)", "$1"), true)
                    : new Token(matcher.group(), false));
        }
        Predicate<AbstractPage> condition = content -> permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, content);
        // Without ORDER BY, results come in id order, whereas Confluence orders them by relevance.
        Comparator<AbstractPage> order = Comparator.comparingLong(AbstractPage::getId);
        int i = 0;
        while (i < tokens.size() && !tokens.get(i).is("ORDER")) {
            // Only AND joins clauses and only = compares; real CQL also accepts OR, NOT and
            // operators such as !=, ~ and IN, which throw here.
            if (i > 0 && !tokens.get(i++).is("AND") || !at(tokens, i + 1, cql).is("=")) {
                throw new IllegalArgumentException("Cannot parse CQL: " + cql);
            }
            condition = condition.and(condition(at(tokens, i, cql).text().toLowerCase(), at(tokens, i + 2, cql).text()));
            i += 3;
        }
        if (i < tokens.size()) {
            if (!at(tokens, i + 1, cql).is("BY") || tokens.size() > i + 4
                    || tokens.size() == i + 4 && !tokens.get(i + 3).is("ASC") && !tokens.get(i + 3).is("DESC")) {
                throw new IllegalArgumentException("Cannot parse CQL: " + cql);
            }
            order = comparator(at(tokens, i + 2, cql).text().toLowerCase());
            if (tokens.size() == i + 4 && tokens.get(i + 3).is("DESC")) {
                order = order.reversed();
            }
        }
        List<AbstractPage> found = pageManager.getAllContent().stream().filter(condition).sorted(order).toList();
        int from = Math.min(request.getStart(), found.size());
        int to = (int) Math.min((long) from + request.getLimit(), found.size());
        List<Content> results = new ArrayList<>();
        for (AbstractPage content : found.subList(from, to)) {
            results.add(new Content(ContentId.of(content.getId())));
        }
        return new PageResponse<>(results, to < found.size());
    }

    private static Token at(List<Token> tokens, int i, String cql) {
        if (i >= tokens.size()) {
            throw new IllegalArgumentException("Incomplete CQL: " + cql);
        }
        return tokens.get(i);
    }

    private static Predicate<AbstractPage> condition(String field, String value) {
        switch (field) {
            case "type":
                return content -> content.getType().equals(value);
            case "space":
            case "space.key":
                return content -> value.equals(content.getSpaceKey());
            default:
                throw new IllegalArgumentException("Unsupported CQL field: " + field);
        }
    }

    private static Comparator<AbstractPage> comparator(String field) {
        switch (field) {
            case "title":
                return Comparator.comparing(AbstractPage::getTitle, String.CASE_INSENSITIVE_ORDER);
            case "created":
                return Comparator.comparing(AbstractPage::getCreationDate);
            case "lastmodified":
                return Comparator.comparing(AbstractPage::getLastModificationDate);
            default:
                throw new IllegalArgumentException("Unsupported CQL order: " + field);
        }
    }
}
