/*
 * Classifies a value expression by its prefix and content into the resolver kind it names,
 * returning NONE when nothing matches.
 */
package org.cyrivan.confluence.utils.page.resolver.model;

import org.apache.commons.lang3.StringUtils;

public enum ResolverType {
    BY_SELF, BY_PARENT, BY_TITLE, BY_ID, BY_SPACE, NONE;

    public static ResolverType getByExpression(String valueExpression){
        ResolverType resolverType = NONE;

        if ( valueExpression.startsWith("@self") ) {
            resolverType = BY_SELF;
        } else if ( valueExpression.startsWith("@parent") ) {
            resolverType = BY_PARENT;
        } else if ( valueExpression.startsWith("id:") ) {
            resolverType = BY_ID;
        } else if ( valueExpression.contains(":")) {
            resolverType = BY_SPACE;            
        } else if (!valueExpression.startsWith("@") && StringUtils.isNotEmpty(valueExpression)){
            resolverType = BY_TITLE;
        }

        return resolverType;
    }

}
