package org.cyrivan.confluence.utils.parse;

public class AndExpression extends BinaryExpression {

    public AndExpression(final Expression leftExp, final Expression rightExp) {
        super(leftExp, rightExp);
    }

    @Override
	public void accept(final ExpressionVisitor visitor) {
        // Double dispatch: overload resolution selects the visitor's AndExpression handler.
        visitor.visit(this);
    }

}
