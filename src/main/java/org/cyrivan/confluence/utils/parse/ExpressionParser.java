/*
 * Turns a label expression string into an Expression tree in two passes. parseTokens splits the
 * text into parenthesis, ',' (or), '+' (and) and label tokens. parseExpression then consumes that
 * list from the front, building OrExpression, AndExpression and LabelExpression nodes. parse joins
 * the two passes and rejects any tokens left over.
 */
package org.cyrivan.confluence.utils.parse;

import com.atlassian.renderer.v2.macro.MacroException;

import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * Parses a label expression into a tree of expressions.
 * ',' joins labels with "or", '+' joins them with "and",
 * and parentheses group sub-expressions.
 */
public class ExpressionParser {

    private static final int TT_OPEN =0;
    private static final int TT_CLOSE=1;
    private static final int TT_LABEL=2;
	private static final int TT_OR   =3;
	private static final int TT_AND  =4;
	
    public Expression parse(String expression) throws MacroException {
        LinkedList tokenStream = parseTokens(expression, new LinkedList());
        Expression exp = parseExpression(tokenStream);
        // parseExpression stops at a ')' it was not asked to close, so input like 'a)' leaves ')'
        // here and fails.
        if (! tokenStream.isEmpty() ) {
            throw new MacroException("Encountered extra tokens - '"+tokenStream.toString()+"'");
        }
        return exp;
    }

    /**
     * Recursive descent with no precedence: an operator's right side is the whole remaining
     * expression, so 'a+b,c' gives And(a, Or(b,c)) and 'a,b+c' gives Or(a, And(b,c)); only
     * parentheses change grouping.
     */
    Expression parseExpression(LinkedList tokenStream) throws MacroException {
        if (tokenStream.isEmpty() ) {
            throw new MacroException("Expected '(' or label, was no expression!");
        }

        Expression first;
        Token t = (Token)tokenStream.removeFirst();
        if (t.type == TT_OPEN) {
            // The inner call returns at the first token that is not ',' or '+', which must then be
            // the matching ')'.
            first = parseExpression(tokenStream);
            if (tokenStream.isEmpty() ) {
                throw new MacroException("Expected ')', was end of stream");
            }
            t = (Token)tokenStream.removeFirst();
            if (t.type != TT_CLOSE) {
                throw new MacroException("Expected ')', was '"+t.token+"'");
            }
        } else if (t.type == TT_LABEL) {
            first = new LabelExpression(t.token);
        } else {
            throw new MacroException("Expected '(' or label, was '"+t.token+"'");
        }

        if (tokenStream.isEmpty() ) {
            return first;
        }

        // Only peeked, because a ')' here belongs to an enclosing call.
        t = (Token)tokenStream.getFirst();
        if (t.type != TT_OR && t.type != TT_AND) {
            return first;
        }

        tokenStream.removeFirst();
        Expression right = parseExpression(tokenStream);
        if (t.type == TT_OR) {
        	return new OrExpression(first,right);
        } else {
        	return new AndExpression(first,right);
        }
    }

    /**
     * Takes one token from the front per call and recurses on the rest. Trimming first drops
     * spaces between tokens, and blank input yields an empty list, which parseExpression rejects.
     */
    LinkedList parseTokens(String expression, LinkedList tokenList) {
        expression = expression.trim();
        if (expression.length() == 0 ) {
            return tokenList;
        }

        Token t;

        char ch = expression.charAt(0);
        if (ch == '(' ) {
            t = new Token(TT_OPEN,"(");
        } else if (ch == ')') {
            t = new Token(TT_CLOSE,")");
        } else if (ch == ',') {
        	t = new Token(TT_OR,",");
        } else if (ch == '+') {
        	t = new Token(TT_AND,"+");
        } else {
            // The label runs up to the next delimiter and keeps inner and trailing spaces, so 'my
            // label ,x' gives 'my label '.
            String label = consume(expression);
            t = new Token(TT_LABEL,label);
        }
        tokenList.add(t);
        return parseTokens(expression.substring(t.token.length()),tokenList);
    }

    private String consume(String expression) {
        return new StringTokenizer(expression,",+()").nextToken();
    }


    private static final class Token {
        private final int type;
        private final String token;
        
        public Token(int type, String token) {
            this.type = type;
            this.token = token;
        }


        public String toString() {
            return this.token;
        }
    }
}
