/*
 * Expression node built by the parser for '+'; accept routes it to visit(AndExpression).
 */
package org.cyrivan.confluence.utils.parse;

public class AndExpression extends BinaryExpression {

	public AndExpression(Expression left, Expression right) {
		super(left,right);
	}
	
	public void accept(ExpressionVisitor v){
		v.visit(this);
	}

}
