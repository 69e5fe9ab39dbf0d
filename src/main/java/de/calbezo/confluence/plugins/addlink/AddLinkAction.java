/*
 * Reads a table of alias and address rows from the request, checks each row, and saves the rows as
 * the global link list. WebWork hands in the raw parameters through setParameters before validate
 * or execute runs. getLinks builds the list once from numberOfRows, newalias_i and newadress_i and
 * keeps it in the superclass, so validate and execute see the same list. execute stores that list
 * and sets the success flag.
 */
package de.calbezo.confluence.plugins.addlink;

import com.opensymphony.webwork.interceptor.ParameterAware;

import de.calbezo.confluence.plugins.configuration.ConfigurationAction;
import de.calbezo.confluence.plugins.configuration.StaticLinkHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class AddLinkAction extends ConfigurationAction implements ParameterAware {

	private static final long serialVersionUID = -3331518468289780221L;

	/**
	 * Raw request parameters, each value a String array; getLinks reads them.
	 */
	private Map parameters;

	@Override
	public String execute() throws Exception {
		StaticLinkHelper.storeLinks(getLinks());
		setSuccess(true);
		return "success";
	}

	@Override
	public void validate() {
		// setUp runs before the checks so the inherited renderer and hierarchy builder are set
		// whether or not errors are added.
		setUp();
		super.validate();
		// i is the row index used in the parameter names, so an error under alias_2 belongs to the
		// third row.
		int i = 0;
		for (Link link : getLinks()) {
			if (link.getAlias() != null && link.getAlias().trim().length() == 0) {
				addFieldError("alias_" + i, "addlink.error.alias.empty");
			}
			if (link.getLink() != null && link.getLink().trim().length() == 0) {
				addFieldError("adress_" + i, "addlink.error.adress.empty");
			} else if (!link.getLink().matches("^[^:/]+://.*")) {
				addFieldError("adress_" + i, "addlink.error.adress.protocol");
			}
			i++;
		}

	}

	@Override
	public List<Link> getLinks() {
		// The list is built only while the inherited list is null, so later calls reuse it.
		if (super.getLinks() == null) {
			List<Link> links = new ArrayList<Link>();
			String[] field = (String[]) parameters.get("numberOfRows");
			// Rows 0 to numberOfRows-1 must each have both parameters; only the first array
			// element of each is used.
			int numberOfRows = Integer.parseInt(field[0]);
			for (int i = 0; i < numberOfRows; i++) {
				String[] alias = (String[]) parameters.get("newalias_" + i);
				String[] address = (String[]) parameters.get("newadress_" + i);
				links.add(new Link(alias[0], address[0]));
			}
			super.setLinks(links);
		}
		return super.getLinks();
	}

	public Collection<String> getFieldErrors(String fieldName) {
		// Returns an empty list rather than null for a field without errors, so callers can
		// iterate directly.
		Collection<String> errors = (Collection<String>) getFieldErrors().get(
				fieldName);
		if (errors == null) {
			errors = new ArrayList<String>();
		}
		return errors;
	}

	public Map getParameters() {
		return parameters;
	}

	public void setParameters(Map params) {
		this.parameters = params;
	}

}
