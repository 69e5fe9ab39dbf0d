package org.cyrivan.confluence.utils.page;

import com.atlassian.renderer.v2.macro.MacroException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.cyrivan.confluence.utils.page.source.ContentTypeFilterPageSource;
import org.cyrivan.confluence.utils.page.source.ExcludePageSource;
import org.cyrivan.confluence.utils.page.source.LabelSource;
import org.cyrivan.confluence.utils.page.source.LimitingPageSource;
import org.cyrivan.confluence.utils.page.source.OptionalLabelFilter;
import org.cyrivan.confluence.utils.page.source.OptionalLabelSource;
import org.cyrivan.confluence.utils.page.source.PageSource;
import org.cyrivan.confluence.utils.page.source.PagesPageSource;
import org.cyrivan.confluence.utils.page.source.RequiredLabelFilter;
import org.cyrivan.confluence.utils.page.source.ScopePageSource;
import org.cyrivan.confluence.utils.parse.AndExpression;
import org.cyrivan.confluence.utils.parse.Expression;
import org.cyrivan.confluence.utils.parse.ExpressionParser;
import org.cyrivan.confluence.utils.parse.ExpressionVisitor;
import org.cyrivan.confluence.utils.parse.LabelExpression;
import org.cyrivan.confluence.utils.parse.OrExpression;

/**
 * Chooses pages by the macro's parameters: "pages" (default the current page) and their "scope";
 * "labels" alone choose the pages, beside pages or scope they filter them. Then "type",
 * "exclude" and the context's maximum count apply; the caller drops duplicates and pages the
 * user may not view.</p>
 *
 */
public class PageLocator implements PageSource
{
	public List getPages(PageSearchContext context) throws MacroException
	{
		String pages = context.getStringParameter(PAGES, false);
		String scope = context.getStringParameter(SCOPE, false);
		String labels = context.getStringParameter(LABELS, false);
		String exclude = context.getStringParameter(EXCLUDE, false);
		
		PageSource source = null;
		if (pages != null || scope != null || labels == null)
			source = new PagesPageSource(pages != null ? pages : SELF);
		if (scope != null)
			source = new ScopePageSource(source);
		if (labels != null)
		{
			Expression expression = new ExpressionParser().parse(labels);
			try
			{
				source = new LabelSourceBuilder(context, source).build(expression);
			}
			catch (LabelFilterFailure e)
			{
				throw (MacroException) e.getCause();
			}
		}
		
		source = new ContentTypeFilterPageSource(source, context.getStringParameter(TYPE, false));
		if (exclude != null)
			source = new ExcludePageSource(source, new PagesPageSource(exclude));
		
		return new LimitingPageSource(source, context.getMaxResults()).getPages(context);
	}

	/**
	 * Builds the source of a label expression. Without given pages (child null) labels choose
	 * pages, otherwise they filter the child's pages. The right side of '+' filters the pages of
	 * its left side; ',' joins the pages of both sides, and a plain list "a,b,c" is one optional
	 * label source or filter.
	 */
	private static class LabelSourceBuilder implements ExpressionVisitor
	{
		private final PageSearchContext context;
		private PageSource child;
		private PageSource source;
		
		LabelSourceBuilder(PageSearchContext context, PageSource child)
		{
			this.context = context;
			this.child = child;
		}
		
		PageSource build(Expression expression)
		{
			expression.accept(this);
			return source;
		}

		public void visit(LabelExpression l)
		{
			source = child == null ? new LabelSource(l.getLabel(), context) : filter(new String[] { l.getLabel() }, true);
		}

		public void visit(AndExpression a)
		{
			PageSource given = child;
			child = build(a.getLeft());
			build(a.getRight());
			child = given;
		}

		public void visit(OrExpression o)
		{
			List labels = new ArrayList();
			if (collectLabels(o, labels))
			{
				String[] names = (String[]) labels.toArray(new String[labels.size()]);
				source = child == null ? new OptionalLabelSource(names, context) : filter(names, false);
				return;
			}
			final PageSource left = build(o.getLeft());
			final PageSource right = build(o.getRight());
			source = new PageSource()
			{
				public List getPages(PageSearchContext context) throws MacroException
				{
					List pages = new LinkedList(left.getPages(context));
					pages.addAll(right.getPages(context));
					return pages;
				}
			};
		}

		/**
		 * The label filters may throw MacroException, which a visit may not: it leaves wrapped.
		 */
		private PageSource filter(String[] names, boolean required)
		{
			try
			{
				return required ? new RequiredLabelFilter(names, child, context) : new OptionalLabelFilter(names, child, context);
			}
			catch (MacroException e)
			{
				throw new LabelFilterFailure(e);
			}
		}

		/**
		 * True when the expression is labels joined by ',' alone; their names are added to labels.
		 */
		private static boolean collectLabels(Expression e, List labels)
		{
			if (e instanceof LabelExpression)
				return labels.add(((LabelExpression) e).getLabel());
			return e instanceof OrExpression && collectLabels(((OrExpression) e).getLeft(), labels)
					&& collectLabels(((OrExpression) e).getRight(), labels);
		}
	}

	/**
	 * A label filter's MacroException on its way out of the visitor; getPages throws the cause.
	 */
	private static class LabelFilterFailure extends RuntimeException
	{
		LabelFilterFailure(MacroException cause)
		{
			super(cause);
		}
	}
}
