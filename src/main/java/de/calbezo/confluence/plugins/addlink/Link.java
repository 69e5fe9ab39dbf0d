package de.calbezo.confluence.plugins.addlink;

import java.io.Serializable;

/**
 * A link shown beside the space tree: the alias displayed and the address it points to. The list
 * of links is kept in Bandana, so a link is serializable.
 */
public class Link implements Serializable {

	private static final long serialVersionUID = 4270331963427101834L;

	private final String alias;

	private final String link;

	public Link(String alias, String link) {
		this.alias = alias;
		this.link = link;
	}

	public String getAlias() {
		return alias;
	}

	public String getLink() {
		return link;
	}

}
