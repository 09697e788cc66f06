package td.olap.bitmap.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.RowMapper;

import td.olap.bitmap.common.BitmapHandler;

public abstract class MySqlDao implements Dao {

	/**
	 * One map per row, column label to value; the "bitmap" column is decoded to a Bitmap.
	 */
	protected RowMapper<Map<String, Object>> mapper = new ColumnMapRowMapper() {
		@Override
		protected Object getColumnValue(ResultSet rs, int index) throws SQLException {
			if ("bitmap".equalsIgnoreCase(rs.getMetaData().getColumnLabel(index)))
				return BitmapHandler.byteArrayToBitmap(rs.getBytes(index));
			return super.getColumnValue(rs, index);
		}
	};
}
