// Stand-in for Confluence's Transformer: rewrites rendered output (here: each macro's output in the SubRenderer).
package com.atlassian.confluence.content.render.xhtml.transformers;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;

import java.io.Reader;

public interface Transformer {
    String transform(Reader input, ConversionContext context) throws XhtmlException;
}
