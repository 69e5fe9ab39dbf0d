package org.cyrivan.confluence.utils.parse;

public class OrExpression extends BinaryExpression {

    public OrExpression(final Expression left, final Expression right) {
        super(left, right);
    }

    @Override
	public void accept(final ExpressionVisitor visitor) {
        // Double dispatch: overload resolution selects the visitor's OrExpression handler.
        visitor.visit(this);
    }

}
