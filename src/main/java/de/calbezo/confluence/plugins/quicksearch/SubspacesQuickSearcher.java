/*
 * Scores content-name matches in the Lucene index and groups them into result categories, limited
 * by permissions and optionally by space keys. search checks its input, then score builds one
 * scoring filter per query token plus the permission and space filters. It ANDs these into a
 * single bitset, boosts matching scores by modification date and normalises them by field length.
 * The categoriser and converter then turn the scores into results per Category. Collaborators are
 * injected through setters and must be set before search is called; only the normaliser and boost
 * strategy have defaults.
 */
package de.calbezo.confluence.plugins.quicksearch;

import com.atlassian.bonnie.ILuceneConnection;
import com.atlassian.confluence.search.contentnames.Category;
import com.atlassian.confluence.search.contentnames.DocumentResultScores;
import com.atlassian.confluence.search.contentnames.FloatArrayDocumentResultScores;
import com.atlassian.confluence.search.contentnames.QueryToken;
import com.atlassian.confluence.search.contentnames.ResultCategoriser;
import com.atlassian.confluence.search.contentnames.ResultTemplate;
import com.atlassian.confluence.search.contentnames.SearchResult;
import com.atlassian.confluence.search.contentnames.lucene.BitSetAwareDocumentResultScores;
import com.atlassian.confluence.search.contentnames.lucene.FieldLengthScoreNormaliser;
import com.atlassian.confluence.search.contentnames.lucene.ResultConverter;
import com.atlassian.confluence.search.contentnames.lucene.ScoringPrefixFilter;
import com.atlassian.confluence.search.contentnames.lucene.ScoringTermFilter;
import com.atlassian.confluence.search.lucene.filter.ContentNameSearchPermissionsFilter;
import com.atlassian.confluence.search.lucene.filter.SpaceFilter;
import com.atlassian.confluence.search.v2.lucene.boosting.BoostByModificationDateStrategy;
import com.atlassian.confluence.search.v2.lucene.boosting.BoostingStrategy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.misc.ChainedFilter;
import org.apache.lucene.search.Filter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Searches content names, limited to the given space keys.
 */
public class SubspacesQuickSearcher {

    /**
     * Index field searched by every token filter and measured by the length normaliser; both must
     * use the same field.
     */
    public static final String CONTENT_NAME_UNSTEMMED_FIELD = "content-name-unstemmed";
	
	private final static Logger logger = LoggerFactory.getLogger(SubspacesQuickSearcher.class);

    private ResultCategoriser resultCategoriser;

    private ResultConverter resultConverter;

    private ILuceneConnection luceneConnection;

    private ContentNameSearchPermissionsFilter contentNameSearchPermissionsFilter;

    /**
     * Built on the same unstemmed field, so scores are normalised by the length of the name that
     * was matched.
     */
    private FieldLengthScoreNormaliser normaliser = new FieldLengthScoreNormaliser(CONTENT_NAME_UNSTEMMED_FIELD);

    private BoostingStrategy boostStrategy = new BoostByModificationDateStrategy();

	/**
	 * A null or empty spaceKeys collection means no space restriction; permissions still apply.
	 */
	public Map<Category, List<SearchResult>> search(List<QueryToken> queryTokens, ResultTemplate resultTemplate, final Collection<String> spaceKeys) {

        // With no tokens no scoring filter would run, so no document would get a relevance score.
        if (queryTokens == null || queryTokens.isEmpty()) {
            throw new IllegalArgumentException ("The queryTokens must be supplied.");
        }

        if (resultTemplate == null) {
            throw new IllegalArgumentException ("The resultTemplate must be supplied.");
        }

        // Order matters: raw scores are categorised against the template first, and only then
        // converted to SearchResult lists.
        return getResultConverter().convert(getResultCategoriser().categorise(score(queryTokens, spaceKeys), resultTemplate));
    }

    public DocumentResultScores score(final List<QueryToken> queryTokens, final Collection<String> spaceKeys) {

        // All index work runs inside withReader, so the reader is used only for the duration of
        // this action and the scores are computed before it returns.
        return (DocumentResultScores) getLuceneConnection().withReader(new ILuceneConnection.ReaderAction() {
            public Object perform(IndexReader reader) throws IOException {

                // Score matches on relevance.
                int maxDocs = reader.maxDoc();
                // Sized to maxDoc so every document id has a score slot; the scoring filters write
                // into this shared object while computing their bits.
                final DocumentResultScores documentResultScores = new FloatArrayDocumentResultScores(maxDocs);
                // Only an initial capacity; the space filter may not be added, leaving one less.
                final int numFilters = queryTokens.size() + 2; // 2 for permissions and space filters.
                List<Filter> filters = new ArrayList<Filter>(numFilters);

                for (QueryToken queryToken : queryTokens) {
                    Term term = new Term(CONTENT_NAME_UNSTEMMED_FIELD, queryToken.getText());
                    // PARTIAL tokens match as prefixes, so "conf" matches a name token
                    // "confluence"; other tokens must match the whole term.
                    if (queryToken.getType() == QueryToken.Type.PARTIAL) {
                        filters.add(new ScoringPrefixFilter(term, documentResultScores));
                    } else {
                        filters.add(new ScoringTermFilter(term, documentResultScores));
                    }
                }

                // Limit on permissions.
                filters.add(getContentNameSearchPermissionsFilter());

                // Limit on spaces.
                if (spaceKeys != null && spaceKeys.size() > 0) {
                    // Added only for a non-empty key collection; otherwise documents from every
                    // permitted space remain.
                    filters.add(new SpaceFilter(spaceKeys));
                }

                // Filter and collate scored BitSets for all filters (permissions, spaces, query tokens, and collating into a single bitset).
                // - Filter (e.g. ScoringTermFilter) scores fill into DocumentResultScores.
                // - Filter (e.g. ScoringTermFilter) matches fill into BitSet.
                ChainedFilter chainedFilter = new ChainedFilter(filters.toArray(new Filter [filters.size()]), ChainedFilter.AND);
                // AND means a document survives only if it matches every token, passes permissions
                // and, when present, the space filter.
                BitSet bits = chainedFilter.bits(reader);
                // Token filters score documents independently, so wrapping limits later steps to
                // documents whose bit survived the AND.
                DocumentResultScores bitSetAwareScores = new BitSetAwareDocumentResultScores(bits, documentResultScores);

                // Boost by recency.
                bitSetAwareScores = boostByModificationDate(bitSetAwareScores, reader);

                // Normalise scores by field length.
                getNormaliser().normalise(reader, bitSetAwareScores);

                // The scores object has been boosted and normalised in place.
                return bitSetAwareScores;
            }
        });
    }

    /**
     * Updates each surviving score in place with the boost strategy and returns the same object.
     */
    private DocumentResultScores boostByModificationDate(final DocumentResultScores scores, final IndexReader reader) {

        scores.each(new DocumentResultScores.Block() {
            public void execute(int docId, float score) {
                try {
                    // Reassigns only the local parameter; the stored score changes only when boost
                    // returns without an exception.
                    score = getBoostStrategy().boost(reader, docId, score);
                    scores.setScore(docId, score);
                } catch (IOException ex) {
                    // A failure is logged and leaves that document's earlier score, and iteration
                    // continues with the next document.
                    logger.warn("Incomplete boosting of content name search results by modification date.", ex);
                }
            }
        });
        return scores;
    }

    public ResultConverter getResultConverter() {
        return resultConverter;
    }

    public ResultCategoriser getResultCategoriser() {
        return resultCategoriser;
    }

    public void setResultConverter(ResultConverter resultConverter) {
        this.resultConverter = resultConverter;
    }

    public void setResultCategoriser(ResultCategoriser resultCategoriser) {
        this.resultCategoriser = resultCategoriser;
    }

    public void setBoostStrategy(BoostingStrategy boostStrategy) {
        // Replaces the default boost by modification date, for example with another
        // BoostingStrategy.
        this.boostStrategy = boostStrategy;
    }

    public BoostingStrategy getBoostStrategy() {
        return boostStrategy;
    }

    public void setNormaliser(FieldLengthScoreNormaliser normaliser) {
        // The replacement should normalise on the same content-name field as the token filters.
        this.normaliser = normaliser;
    }

    public FieldLengthScoreNormaliser getNormaliser() {
        return normaliser;
    }

    public void setContentNameSearchPermissionsFilter(ContentNameSearchPermissionsFilter contentNameSearchPermissionsFilter) {
        // Always added to the filter chain, so it must be set before score runs.
        this.contentNameSearchPermissionsFilter = contentNameSearchPermissionsFilter;
    }

    public ContentNameSearchPermissionsFilter getContentNameSearchPermissionsFilter() {
        return contentNameSearchPermissionsFilter;
    }

    public void setLuceneConnection(ILuceneConnection luceneConnection) {
        this.luceneConnection = luceneConnection;
    }

    public ILuceneConnection getLuceneConnection() {
        return luceneConnection;
    }
}
