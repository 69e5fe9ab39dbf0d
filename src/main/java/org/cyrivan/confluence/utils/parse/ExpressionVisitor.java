/*
 * One callback per node type; each node's accept selects its overload.
 */
package org.cyrivan.confluence.utils.parse;

public interface ExpressionVisitor {

	public void visit(OrExpression o);
	
	public void visit(AndExpression a);
	
	public void visit(LabelExpression l);
	
}
