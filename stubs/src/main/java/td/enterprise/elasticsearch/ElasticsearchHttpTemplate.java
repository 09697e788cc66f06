// Stand-in for the Elasticsearch SQL client: the indexes live in an in-memory H2 database.
package td.enterprise.elasticsearch;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.h2.api.ErrorCode;

import td.enterprise.dmp.common.entity.EsHits;
import td.enterprise.dmp.common.entity.EsHitsRecord;
import td.enterprise.dmp.common.entity.EsResult;

/**
 * One table per index with a varchar column per document key, created and extended as documents
 * arrive; the document id is kept in the column "_id", which the hits leave out. H2 would
 * otherwise reserve day, hour, month, year, value, key and user, and upper-case the names.
 */
public class ElasticsearchHttpTemplate {
	private static final String URL = "jdbc:h2:mem:es;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE;"
			+ "NON_KEYWORDS=DAY,HOUR,MONTH,YEAR,VALUE,KEY,USER";
	private static final String ID = "_id";
	/** The search engine's default page size, used when autoLimit is on and the SQL has no limit. */
	private static final int DEFAULT_SIZE = 10;
	private static final Pattern LIMIT = Pattern.compile("\\blimit\\b", Pattern.CASE_INSENSITIVE);

	/** Stores the document under the id, replacing one stored under it before. */
	public void insert(String index, String type, String id, Map<String, Object> doc) {
		Map<String, Map<String, Object>> docs = new HashMap<String, Map<String, Object>>();
		docs.put(id, doc);
		save(index, docs);
	}

	/** Stores each document under its "rowkey". */
	public void batchInsert(String index, String type, List<Map<String, Object>> docs) {
		Map<String, Map<String, Object>> byId = new HashMap<String, Map<String, Object>>();
		for (Map<String, Object> doc : docs) {
			byId.put(String.valueOf(doc.get("rowkey")), doc);
		}
		save(index, byId);
	}

	/** Runs the SQL as given; an index that does not exist yet has no hits. */
	public EsResult query(String sql, boolean autoLimit) {
		if (autoLimit && !LIMIT.matcher(sql).find()) {
			sql = sql + " limit " + DEFAULT_SIZE;
		}
		List<EsHitsRecord> hits = new ArrayList<EsHitsRecord>();
		try (Connection conn = DriverManager.getConnection(URL);
				Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				Map<String, Object> doc = new HashMap<String, Object>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					if (!ID.equals(md.getColumnLabel(i))) {
						doc.put(md.getColumnLabel(i), rs.getObject(i));
					}
				}
				hits.add(new EsHitsRecord(doc));
			}
		} catch (SQLException e) {
			int code = e.getErrorCode();
			if (code != ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1 && code != ErrorCode.TABLE_OR_VIEW_NOT_FOUND_WITH_CANDIDATES_2
					&& code != ErrorCode.TABLE_OR_VIEW_NOT_FOUND_DATABASE_EMPTY_1) {
				throw new RuntimeException("query failed: " + sql, e);
			}
		}
		return new EsResult(new EsHits(hits));
	}

	/** Synchronized, so documents arriving at once do not race to create or extend a table. */
	private static synchronized void save(String index, Map<String, Map<String, Object>> docs) {
		Set<String> keys = new LinkedHashSet<String>();
		for (Map<String, Object> doc : docs.values()) {
			keys.addAll(doc.keySet());
		}
		String table = quote(index);
		try (Connection conn = DriverManager.getConnection(URL); Statement st = conn.createStatement()) {
			st.execute("CREATE TABLE IF NOT EXISTS " + table + " (" + quote(ID) + " VARCHAR PRIMARY KEY)");
			for (String key : keys) {
				st.execute("ALTER TABLE " + table + " ADD COLUMN IF NOT EXISTS " + quote(key) + " VARCHAR");
			}
			for (Map.Entry<String, Map<String, Object>> doc : docs.entrySet()) {
				try (PreparedStatement del = conn.prepareStatement("DELETE FROM " + table + " WHERE " + quote(ID) + " = ?")) {
					del.setString(1, doc.getKey());
					del.executeUpdate();
				}
				List<String> cols = new ArrayList<String>(doc.getValue().keySet());
				StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (").append(quote(ID));
				for (String col : cols) {
					sql.append(", ").append(quote(col));
				}
				sql.append(") VALUES (?").append(String.join("", Collections.nCopies(cols.size(), ", ?"))).append(")");
				try (PreparedStatement ins = conn.prepareStatement(sql.toString())) {
					ins.setString(1, doc.getKey());
					for (int i = 0; i < cols.size(); i++) {
						Object value = doc.getValue().get(cols.get(i));
						ins.setString(i + 2, value == null ? null : String.valueOf(value));
					}
					ins.executeUpdate();
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException("indexing into " + index + " failed", e);
		}
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
