package td.olap.engine.query.inter;

/**
 * The where condition of a query, without the word where.
 */
public interface QueryParam {

	String getParam();

}
