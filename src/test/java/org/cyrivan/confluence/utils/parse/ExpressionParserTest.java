/*
 * Checks the label expression parser by printing each tree with every operator in parentheses,
 * where ',' means or and '+' means and.
 */
package org.cyrivan.confluence.utils.parse;

import static org.junit.jupiter.api.Assertions.*;

import com.atlassian.renderer.v2.macro.MacroException;
import org.junit.jupiter.api.Test;

class ExpressionParserTest {

    /** The tree written with every operator in parentheses. */
    static String tree(String labels) throws MacroException {
        StringBuilder out = new StringBuilder();
        // The visitor writes each binary node as left, operator, right, so the shape of the tree
        // shows in the string.
        new ExpressionParser().parse(labels).accept(new ExpressionVisitor() {
            public void visit(OrExpression o) {
                binary(o, ",");
            }

            public void visit(AndExpression a) {
                binary(a, "+");
            }

            public void visit(LabelExpression l) {
                out.append(l.getLabel());
            }

            void binary(BinaryExpression e, String operator) {
                out.append('(');
                e.getLeft().accept(this);
                out.append(operator);
                e.getRight().accept(this);
                out.append(')');
            }
        });
        return out.toString();
    }

    static String error(String labels) {
        return assertThrows(MacroException.class, () -> tree(labels)).getMessage();
    }

    @Test
    void operatorsGroupToTheRightUnlessParenthesised() throws Exception {
        assertEquals("a", tree(" a "));
        // '+' does not bind tighter than ',': the operator on the left takes everything to its
        // right as one operand.
        assertEquals("(a+(b,c))", tree("a+b,c"));
        assertEquals("((a,b)+c)", tree("(a, b)+c"));
        // Words separated by spaces form one label rather than an error.
        assertEquals("(a b ,c)", tree("a b ,c"));
    }

    @Test
    void malformedExpressionsThrow() {
        // Each message names the token found where the parser needed something else, or the tokens
        // left over.
        assertEquals("Encountered extra tokens - '[)]'", error("a)"));
        assertEquals("Expected ')', was end of stream", error("(a"));
        assertEquals("Expected ')', was '('", error("(a(b)"));
        assertEquals("Expected '(' or label, was ','", error(",a"));
        assertEquals("Expected '(' or label, was no expression!", error("a+"));
    }
}
