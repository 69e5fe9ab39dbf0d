/*
 * Supplies metadata values for content under the "metadata" prefix, with the whole key captured as
 * one parameter. getContent first turns the context value into a content object: a content entity
 * is used directly, and a search result is resolved to a page by its space key and display title.
 * Any other value is handed back unchanged. A blank key yields every metadata entry of that
 * content; otherwise the key's wiki snippet is returned, as a Date when it parses as an ISO date
 * and as the raw string when it does not.
 */
package org.cyrivan.confluence.plugins.metadata.supplier;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.search.v2.AbstractSearchResult;
import com.servicerocket.confluence.randombits.supplier.core.SupplierContext;
import com.servicerocket.confluence.randombits.supplier.core.annotate.AnnotatedSupplier;
import com.servicerocket.confluence.randombits.supplier.core.annotate.KeyContext;
import com.servicerocket.confluence.randombits.supplier.core.annotate.KeyParam;
import com.servicerocket.confluence.randombits.supplier.core.annotate.SupplierKey;
import com.servicerocket.confluence.randombits.supplier.core.annotate.SupplierPrefix;
import com.servicerocket.confluence.randombits.supplier.core.annotate.SupportedTypes;

import org.cyrivan.confluence.plugins.metadata.MetadataUtils;
import org.cyrivan.confluence.plugins.metadata.model.MetadataValue;
import org.cyrivan.confluence.utils.ContentService;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

@SupplierPrefix("metadata")
@SupportedTypes({ContentEntityObject.class, AbstractSearchResult.class})
public class MetadataSupplier extends AnnotatedSupplier {

    private final ContentService contentService;
    private final PageManager pageManager;

    public MetadataSupplier(ContentService contentService, PageManager pageManager) {
        this.contentService = contentService;
        this.pageManager = pageManager;
    }


    @SupplierKey("{key}")
    public Object getContent(@KeyContext SupplierContext context,
                             @KeyParam("key") String key) {

        Object value = context.getValue();

        ContentEntityObject page;
        if (value instanceof ContentEntityObject) {
            page = (ContentEntityObject) value;
        } else if (value instanceof AbstractSearchResult) {
            AbstractSearchResult currentContent = (AbstractSearchResult) value;
            // A search result carries no entity of its own, so the page is looked up by the
            // result's space key and display title.
            page = pageManager.getPage(currentContent.getSpaceKey(), currentContent.getDisplayTitle());
        } else {
            return context.getValue();
        }

        // A blank key asks for everything: the whole metadata map is returned as its entry set
        // rather than a single value.
        if (StringUtils.isBlank(key)) {
            return MetadataUtils.getAllMetadata(contentService, page).entrySet();
        }
        MetadataValue metadataValue = MetadataUtils.getMetadataValue(contentService, page, key, null);
        String stringValue = metadataValue != null ? metadataValue.getWikiSnippet() : null;
        if (StringUtils.isNotBlank(stringValue)) {
            // The ISO date parser accepts values such as a year-month-day snippet. Anything it
            // rejects throws, and the empty catch lets the code fall through to return the plain
            // string instead.
            DateTimeFormatter dateParser = ISODateTimeFormat.dateParser();
            try {
                return dateParser.parseDateTime(stringValue).toDate();
            } catch (Exception e) {
                // Not a date
            }
        }
        // This is null when the key has no metadata value. It is a non-date string, possibly
        // blank, otherwise.
        return stringValue;
    }
}
