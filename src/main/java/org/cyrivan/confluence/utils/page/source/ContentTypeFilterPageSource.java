/*
 * Narrows the pages from a wrapped source to those whose content type is named in a
 * comma-separated type string. getPages fetches the child's list first, then parses and checks the
 * string before any filtering. An unset string returns the child's list unchanged.
 */
package org.cyrivan.confluence.utils.page.source;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.renderer.v2.macro.MacroException;
import com.opensymphony.util.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.cyrivan.confluence.utils.page.PageSearchContext;

public class ContentTypeFilterPageSource implements PageSource
{
	/**
	 * Only these two exact, case-sensitive names are accepted, and any other token aborts with a
	 * MacroException.
	 */
	private static final List VALID_TYPES = Arrays.asList(new String[] { "page", "blogpost" });
	
	private final PageSource child;
	private final String type;
	
	public ContentTypeFilterPageSource(PageSource child, String type)
	{
		this.child = child;
		this.type = type;
	}
	
	public List getPages(PageSearchContext context) throws MacroException
	{
		return filterByContentType(child.getPages(context), type);
		
	}
	
	private List filterByContentType(List entities, String type) throws MacroException
	{
        List contentTypes = new ArrayList();
        if (TextUtils.stringSet(type))
        {
            // Tokens are not trimmed, so "page, blogpost" fails on " blogpost". StringTokenizer
            // skips empty tokens, so "page,,blogpost" yields two names.
            StringTokenizer st = new StringTokenizer(type, ",");
            while (st.hasMoreTokens())
            {
                String contentType = st.nextToken();

                if (!VALID_TYPES.contains(contentType))
                    throw new MacroException(contentType + " is not a supported content type.");

                contentTypes.add(contentType);
            }
        }
        if (contentTypes.size() > 0)
        {
            return filterByContentType(entities, contentTypes);
        }

        return entities;
	}

    private List filterByContentType(List original, List types)
    {
        List result = new ArrayList();
        for (Iterator iterator = original.iterator(); iterator.hasNext();)
        {
            ContentEntityObject contentEntityObject = (ContentEntityObject) iterator.next();
            // An entity is kept when its getType() equals one of the parsed names, and input order
            // is preserved.
            if (types.contains(contentEntityObject.getType()))
                result.add(contentEntityObject);
        }
        return result;
    }

}
