// Stand-in for Confluence's XhtmlException: a conversion to XHTML failed.
package com.atlassian.confluence.content.render.xhtml;

public class XhtmlException extends Exception {
    public XhtmlException(String message) {
        super(message);
    }
}
