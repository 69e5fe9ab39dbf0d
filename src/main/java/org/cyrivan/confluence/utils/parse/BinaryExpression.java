package org.cyrivan.confluence.utils.parse;

/**
 * An operator joining two expressions, such as "a,b" or "a+b".
 */
public abstract class BinaryExpression implements Expression {

	private final Expression left;
	private final Expression right;

	protected BinaryExpression(Expression left, Expression right) {
		this.left = left;
		this.right = right;
	}

	public Expression getLeft() {
		return left;
	}

	public Expression getRight() {
		return right;
	}

}
