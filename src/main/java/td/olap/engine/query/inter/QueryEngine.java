package td.olap.engine.query.inter;

import java.util.List;

/**
 * A query engine for one kind of cube (bitmap or counter).
 */
public interface QueryEngine {

	QueryResults query(String cube, String domain, QueryParam param,
			List<String> groupby, List<String> orderby, Integer order,
			Integer limit) throws Exception;

}
