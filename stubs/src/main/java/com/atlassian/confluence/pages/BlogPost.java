// Stand-in for the host's BlogPost: a dated post in a space.
package com.atlassian.confluence.pages;

import java.text.SimpleDateFormat;

public class BlogPost extends AbstractPage {

    @Override
    public String getType() {
        return "blogpost";
    }

    /** The post's address carries its creation day. */
    @Override
    public String getUrlPath() {
        return "/display/" + getSpaceKey() + "/" + new SimpleDateFormat("yyyy/MM/dd").format(getCreationDate())
                + "/" + getEncodedTitle();
    }
}
