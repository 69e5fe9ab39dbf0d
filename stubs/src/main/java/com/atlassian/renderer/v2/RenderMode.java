// Stand-in for the host's RenderMode: a set of rendering features as bit flags.
package com.atlassian.renderer.v2;

public final class RenderMode {
    /** Macros in the text are run; without it they stay as (escaped) text. */
    public static final long F_MACROS = 1L;

    public static final RenderMode ALL = new RenderMode(~0L);
    /** Nothing is rendered: the text is passed on exactly as written. */
    public static final RenderMode NO_RENDER = new RenderMode(0L);

    private final long flags;

    private RenderMode(long flags) {
        this.flags = flags;
    }

    public static RenderMode suppress(long flags) {
        return new RenderMode(ALL.flags & ~flags);
    }

    public RenderMode and(RenderMode other) {
        return new RenderMode(flags & other.flags);
    }

    public boolean renders(long flag) {
        return (flags & flag) == flag;
    }

    public boolean rendersNothing() {
        return flags == 0L;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderMode && ((RenderMode) o).flags == flags;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(flags);
    }
}
