/*
 * Turns the host's Reader-based transform into two string-based steps for subclasses. The whole
 * input is first buffered in memory, so both shouldApply and the string transform see the complete
 * text.
 */
package org.cyrivan.confluence.plugins.metadata.transformer;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.transformers.Transformer;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

/**
 * Reads the host's output and hands it to transform only where shouldApply says so; elsewhere it
 * passes through unchanged.
 */
public abstract class AbstractTransformer implements Transformer {

	public abstract boolean shouldApply(String content, ConversionContext context);

	public abstract String transform(String content, ConversionContext context);

	@Override
	public String transform(Reader input, ConversionContext context) throws XhtmlException {
		StringWriter content = new StringWriter();
		try {
			// Reader.transferTo needs Java 9 or later; a read failure becomes an XhtmlException
			// that carries only the IOException's message.
			input.transferTo(content);
		} catch (IOException e) {
			throw new XhtmlException("Unable to read the content to transform: " + e.getMessage());
		}
		return shouldApply(content.toString(), context) ? transform(content.toString(), context) : content.toString();
	}
}
