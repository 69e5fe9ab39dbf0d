package org.cyrivan.confluence.utils.parse;

/**
 * A single label name, the leaf of a parsed label tree.
 */
public class LabelExpression implements Expression {

	private final String label;

	public LabelExpression(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void accept(ExpressionVisitor v) {
		v.visit(this);
	}

}
