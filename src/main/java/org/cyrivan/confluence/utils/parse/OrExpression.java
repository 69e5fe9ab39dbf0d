/*
 * Expression node built by the parser for ','; accept routes it to visit(OrExpression).
 */
package org.cyrivan.confluence.utils.parse;

public class OrExpression extends BinaryExpression {

	public OrExpression(Expression left, Expression right) {
		super(left,right);
	}

	public void accept(ExpressionVisitor v){
		v.visit(this);
	}
	
}
