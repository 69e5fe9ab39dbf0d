// Stand-in for the host's ConfluenceEntityObject: an entity with a unique id, its creator and dates.
package com.atlassian.confluence.core;

import com.atlassian.confluence.user.ConfluenceUser;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public abstract class ConfluenceEntityObject {

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    /**
     * Here the id comes from a counter at construction; in Confluence it is assigned on first save
     * and is 0 until then.
     */
    private final long id = NEXT_ID.getAndIncrement();
    private ConfluenceUser creator;
    private ConfluenceUser lastModifier;
    private Date creationDate = new Date();
    private Date lastModificationDate = creationDate;

    public long getId() {
        return id;
    }

    public String getIdAsString() {
        return String.valueOf(id);
    }

    public ConfluenceUser getCreator() {
        return creator;
    }

    public void setCreator(ConfluenceUser creator) {
        this.creator = creator;
    }

    public ConfluenceUser getLastModifier() {
        return lastModifier;
    }

    public void setLastModifier(ConfluenceUser lastModifier) {
        this.lastModifier = lastModifier;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getLastModificationDate() {
        return lastModificationDate;
    }

    public void setLastModificationDate(Date lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
    }
}
