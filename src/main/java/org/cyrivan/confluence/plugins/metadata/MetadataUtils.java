/*
 * Stores metadata as text properties on content. Each value sits under "metadata." plus the
 * trimmed name. An index of all names sits under "metadatakeys", joined with '|'. Writers set the
 * value property and then register the name, and removers delete the property and then drop the
 * name. Readers enumerate names through that index. Single values fall back from the metadata
 * property to a "scaffold." property and then to the content service. Result limits come from
 * system properties, and the limit message is rendered from a Velocity template.
 */
package org.cyrivan.confluence.plugins.metadata;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.renderer.RenderContext;
import com.atlassian.sal.api.message.I18nResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cyrivan.confluence.plugins.metadata.content.ComalaPropertiesSetManager;
import org.cyrivan.confluence.plugins.metadata.model.MetadataContent;
import org.cyrivan.confluence.plugins.metadata.model.MetadataValue;
import org.cyrivan.confluence.utils.ContentService;

/**
 * Handles reading and writing metadata values to Confluence content
 */
public class MetadataUtils {

    public static final String METADATA_KEY = "metadata.";
    public static final String METADATA_NAMES_KEY = "metadatakeys";
    /**
     * A name containing '|' would be stored intact but read back from the index as two names,
     * because the index is split on this character.
     */
    public static final char METADATA_KEYS_SEPARATOR = '|';

    private final static String MAX_PAGE_RESULTS_PROPERTY = "com.comalatech.confluence.metadata.page.maxresults";
    protected final static String DISABLE_MAX_PAGE_RESULTS_PROPERTY = "com.comalatech.metadata.page.limit.disabled";

    private final static String MAX_SPACE_RESULTS_PROPERTY = "com.comalatech.confluence.metadata.space.maxresults";
    protected final static String DISABLE_MAX_SPACE_RESULTS_PROPERTY = "com.comalatech.metadata.space.limit.disabled";

    private final static String MAX_USER_RESULTS_PROPERTY = "com.comalatech.confluence.metadata.user.maxresults";
    protected final static String DISABLE_MAX_USER_RESULTS_PROPERTY = "com.comalatech.metadata.user.limit.disabled";

	private final static String PAGE_LIMIT_MSG_TEMPLATE = "templates/record-limit-message.vm";
	public static final int CQL_QUERY_PAGE_SIZE = 500;

	/**
	 * Read on every call, defaulting to 1000; a non-numeric property makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static int getSystemMaxPageResults() {
		String maxResults = System.getProperty(MAX_PAGE_RESULTS_PROPERTY, "1000");
		return Integer.parseInt(maxResults);
	}

	public static int getSystemMaxSpaceResults() {
		String maxResults = System.getProperty(MAX_SPACE_RESULTS_PROPERTY, "1000");
		return Integer.parseInt(maxResults);
	}

	/**
	 * Same as the page limit, but defaulting to 500.
	 */
	public static int getSystemMaxUserResults() {
		String maxResults = System.getProperty(MAX_USER_RESULTS_PROPERTY, "500");
		return Integer.parseInt(maxResults);
	}

    /**
     * Surrounding spaces are dropped, so " Status " and "Status" both map to "metadata.Status".
     */
    public static String getMetadataKey(String valueName) {
		return METADATA_KEY + valueName.trim();
	}


    /**
     * Every name in the index is looked up with a null default, and its value is stored as a
     * string via toString.
     */
    public static Map<String, String> getAllMetadata(ContentService contentService, ContentEntityObject ceo) {
		Map<String, String> results = new HashMap<>();
		List<String> names = getAllMetadataNames(contentService.getContentPropertyManager(), ceo);
		for (String name : names) {
			MetadataValue v = getMetadataValue(contentService, ceo, name, null);
			results.put(name, v.getValue().toString());
		}
		return results;
	}


	/**
	 * Only names listed in the index are removed; afterwards the index is gone and
	 * getAllMetadataNames returns an empty list.
	 */
	public static void clearAllMetadata(ComalaPropertiesSetManager contentPropertyManager, ContentEntityObject ceo) {
		List<String> names = getAllMetadataNames(contentPropertyManager, ceo);
		for (String name : names) {
			contentPropertyManager.removeProperty(
				ceo,
				getMetadataKey(name)
			);
		}
		contentPropertyManager.removeProperty(ceo, METADATA_NAMES_KEY);
	}

	/**
	 * The '|' is escaped because split takes a regex where '|' means alternation; "Status|Owner"
	 * gives [Status, Owner]. The list from Arrays.asList is fixed-size, and a missing or empty
	 * index gives a new empty list.
	 */
	public static List<String> getAllMetadataNames(ComalaPropertiesSetManager contentPropertyManager, ContentEntityObject ceo) {
		List<String> names = new ArrayList<>();
		String metadataNamesString = contentPropertyManager.getTextProperty(
			ceo,
			METADATA_NAMES_KEY
		);
		if (metadataNamesString != null && metadataNamesString.length() > 0) {
			names = Arrays.asList(metadataNamesString.split("\\" + METADATA_KEYS_SEPARATOR));
		}
		return names;
	}

	/**
	 * The index is written only when adding the name changes it, so re-saving an already
	 * registered name costs no property write.
	 */
	private static void registerMetadataName(ComalaPropertiesSetManager contentPropertyManager, ContentEntityObject ceo, String valueName) {
		String metadataNamesString = contentPropertyManager.getTextProperty(
			ceo,
			METADATA_NAMES_KEY
		);
		String newMetadataNamesString = addMetadataName(metadataNamesString, valueName);
		if (!newMetadataNamesString.equals(metadataNamesString)) {
			contentPropertyManager.setTextProperty(
					ceo,
					METADATA_NAMES_KEY,
					newMetadataNamesString
			);
		}
	}

    /**
     * Appends only unseen names: "Status|Owner" plus "Cost" gives "Status|Owner|Cost", plus
     * "Owner" gives the input back. A null or empty name returns the input unchanged, and a null
     * or empty index returns just the name.
     */
    static String addMetadataName(String namesString, String name) {
		if (name == null || name.length() == 0) {
			return namesString;
		}
		if (namesString == null || namesString.length() == 0) {
			return name;
		}
		List<String> names = Arrays.asList(namesString.split("\\" + METADATA_KEYS_SEPARATOR));
		if (!names.contains(name)) {
			return namesString + METADATA_KEYS_SEPARATOR + name;
		}
		return namesString;
	}

	/**
	 * Rebuilds the index without every entry equal to name; removing "Owner" from "Status|Owner"
	 * writes "Status", and removing the only name writes "", which readers treat as no names. If
	 * no index exists, nothing is written.
	 */
	private static void removeMetadataName(ComalaPropertiesSetManager contentPropertyManager, ContentEntityObject ceo, String name) {
		if (name == null || name.length() == 0) {
			return;
		}
		String metadataNamesString = contentPropertyManager.getTextProperty(
			ceo,
			METADATA_NAMES_KEY
		);
		if (metadataNamesString == null) {
			return;
		}
		List<String> names = Arrays.asList(metadataNamesString.split("\\" + METADATA_KEYS_SEPARATOR));
		String newMetadataNamesString = names.stream().
			filter(n -> !n.equals(name)).
			collect(Collectors.joining(METADATA_KEYS_SEPARATOR+""));
		contentPropertyManager.setTextProperty(
			ceo,
			METADATA_NAMES_KEY,
			newMetadataNamesString
		);
	}

	/**
	 * Lookup order is the metadata property, then the scaffold property (both only for
	 * ContentEntityObject), then contentService.getContentValue; each later step runs only when
	 * the previous result is null.
	 */
	public static MetadataValue getMetadataValue(ContentService contentService, ConfluenceEntityObject ceo, String valueName, Object defaultValue) {
		Object value = null;
		valueName = valueName != null ? valueName.trim() : null;
		if (ceo instanceof ContentEntityObject) {
			value = MetadataUtils.getRawMetadataValue(contentService, (ContentEntityObject) ceo, valueName, null);
			if (value == null) {
				value = MetadataUtils.getScaffoldingValue(contentService, (ContentEntityObject) ceo, valueName, null);
			}
		}
		if (value == null) {
            value = contentService.getContentValue(ceo, valueName);
		}
		// A value that is already a MetadataValue is returned as is; anything else, including
		// null, is wrapped with the default.
		if (value instanceof MetadataValue) {
			return (MetadataValue) value;
		}
		return contentService.createMetadataValue(valueName, value, defaultValue);
	}

	/**
	 * Both arguments are required and throw IllegalArgumentException when null; a null property
	 * manager yields a null raw value, which is still wrapped with the default.
	 */
	public static MetadataValue getRawMetadataValue(ContentService contentService, ContentEntityObject ceo, String valueName, Object defaultValue) {
		if (ceo == null) {
			throw new IllegalArgumentException("Attempted to fetch metadata value for null ContentEntityObject");
		}
		if (valueName == null) {
			throw new IllegalArgumentException("Attempted to fetch metadata value for null valueName");
		}
		String key = getMetadataKey(valueName);
		ComalaPropertiesSetManager contentPropertyManager = contentService.getContentPropertyManager();
		Object value = contentPropertyManager != null ? contentPropertyManager.getTextProperty(
			ceo,
			key
		) : null;
		return contentService.createMetadataValue(valueName, value, defaultValue);
	}

	/**
	 * Deletes the value property and then rewrites the index without the name.
	 */
	public static void removeMetadataValue(ComalaPropertiesSetManager contentPropertyManager, ContentEntityObject ceo, String valueName) {
		if (ceo == null) {
			throw new IllegalArgumentException("Attempted to fetch metadata value for null ContentEntityObject");
		}
		if (valueName == null) {
			throw new IllegalArgumentException("Attempted to fetch metadata value for null valueName");
		}
		String key = getMetadataKey(valueName);
		contentPropertyManager.removeProperty(ceo, key);
		removeMetadataName(contentPropertyManager, ceo, valueName);
	}

	/**
	 * The name is trimmed before building the key and registering it, so one property and one
	 * index entry serve " Status " and "Status". The value is written before the name is
	 * registered.
	 */
	public static void setMetadataValue(ComalaPropertiesSetManager contentPropertyManager, ContentEntityObject ceo, String valueName, String unrenderedValue) {
		if (ceo == null) {
			throw new IllegalArgumentException("Attempted to set metadata value for null ContentEntityObject");
		}
		if (valueName == null) {
			throw new IllegalArgumentException("Attempted to set metadata value for null valueName");
		}
		valueName = valueName.trim();
		String key = getMetadataKey(valueName);

		contentPropertyManager.setTextProperty(
			ceo,
			key,
			unrenderedValue
		);

		registerMetadataName(contentPropertyManager, ceo, valueName);
	}

	public static void setMetadataValue(ComalaPropertiesSetManager contentPropertyManager, RenderContext renderContext, String valueName, String unrenderedValue) {
		String outputType = renderContext.getOutputType();
		// A non-null output type other than "display" returns without writing, so only display
		// rendering, or a context with no output type, stores values.
		if (outputType != null && !outputType.equals("display")) {
			return;
		}

		// Any render context that is not a PageContext stores nothing.
		if (renderContext instanceof PageContext) {
			PageContext pageContext = (PageContext) renderContext;
			ContentEntityObject ceo = pageContext.getEntity();
			// only allow setting metadata if we are in the original context (ie not being included/queried from another page)
			// and we have a valid content object to attach the metadata to
			if (pageContext.getOriginalContext() == pageContext && ceo != null) {
				setMetadataValue(
					contentPropertyManager,
					ceo,
					valueName,
					unrenderedValue
				);
			}
		}
	}

	/**
	 * One MetadataContent per entity, in the same order as the input.
	 */
	public static List<MetadataContent> getMetadataContent(ContentService contentService, List<ConfluenceEntityObject> entities) {
		List<MetadataContent> content = new ArrayList<>();
		for (ConfluenceEntityObject entity : entities) {
			content.add(new MetadataContent(contentService, entity));
		}
		return content;
	}

	/**
	 * When matchingName is set, matchingValue must be non-null, and only entities whose
	 * matchingName snippet equals it are used. With matchingName "Status" and matchingValue
	 * "Done", a Done page with Cost 5 adds 5 and an Open page is skipped. Values whose
	 * getValueAsNumber is null are left out.
	 */
	public static List<Number> getMetadataNumbers(List<MetadataContent> contents, String valueName, String matchingName, String matchingValue) {
		List<Number> numbers = new ArrayList<>();
		for (MetadataContent content : contents) {
			// check if this entity has a matching meta-data value
			if (matchingName != null) {
				MetadataValue contentMetadataValue = content.getMetadataValue(matchingName);
				if (!matchingValue.equals(contentMetadataValue.getWikiSnippet())) {
					continue;
				}
			}
			MetadataValue value = content.getMetadataValue(valueName);
			if (value != null) {
				Number number = value.getValueAsNumber();
				if (number != null) {
					numbers.add(number);
				}
			}
		}
		return numbers;
	}

	/**
	 * Reads the "scaffold." property for the key, e.g. "Status" reads "scaffold.Status". A null
	 * manager or missing property gives the default.
	 */
	private static String getScaffoldingValue(ContentService contentService, ContentEntityObject content, String key, String defaultValue) {
		if (content == null) {
			throw new IllegalArgumentException("Attempted to fetch metadata value for null ContentEntityObject");
		}
		key = getScaffoldingKey(key);
		ComalaPropertiesSetManager contentPropertyManager = contentService.getContentPropertyManager();
		String value = contentPropertyManager != null ? contentPropertyManager.getTextProperty(
			content,
			key
		) : null;
		return value != null ? value : defaultValue;
	}

	private static String getScaffoldingKey(String key) {
		return "scaffold." + key;
	}

	/**
	 * Renders the limit-message template in a default Velocity context extended with the i18n
	 * resolver and the entity name.
	 */
	public static String getPageLimitMessage(String entityName,I18nResolver i18nResolver) {
		Map<String, Object> contextMap = MacroUtils.defaultVelocityContext();
		contextMap.put("i18nResolver", i18nResolver);
		contextMap.put("entityName", entityName);
		return VelocityUtils.getRenderedTemplate(PAGE_LIMIT_MSG_TEMPLATE, contextMap);
	}
}
