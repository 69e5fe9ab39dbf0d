package org.cyrivan.confluence.utils;

/**
 * Names of the macro parameters that choose pages, shared by the page sources and the locator.
 */
public interface MacroConstants {

	/** Comma-separated page names: "@self", "@parent", "id:123", "SPACE:Title" or a title. */
	String PAGES = "pages";

	/** "children", "descendants" or "ancestors" of the named pages. */
	String SCOPE = "scope";

	/** A label expression: ',' is or, '+' is and, parentheses group. */
	String LABELS = "labels";

	/** Comma-separated content types: "page", "blogpost". */
	String TYPE = "type";

	/** Comma-separated names of pages to leave out. */
	String EXCLUDE = "exclude";

	/** The space key that titles and labels are looked up in; the current page's space by default. */
	String SPACE = "space";

	/** The page being rendered. */
	String SELF = "@self";
}
