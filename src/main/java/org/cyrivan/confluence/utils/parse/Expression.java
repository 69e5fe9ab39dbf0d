/*
 * Node of a parsed label expression tree that hands itself to an ExpressionVisitor through accept.
 */
package org.cyrivan.confluence.utils.parse;

public interface Expression {

	public void accept(ExpressionVisitor v);
	
}
