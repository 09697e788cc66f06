// Stand-in for the cube-meta service's column service, over the meta file.
package td.enterprise.dmp.meta.service.cube;

import java.util.ArrayList;
import java.util.List;

import td.enterprise.dmp.meta.entity.cube.Column;
import td.enterprise.dmp.meta.entity.cube.FactTable;
import td.enterprise.dmp.meta.page.cube.ColumnPage;

public class ColumnService {

	/** The columns of the fact table page.getFactId(); with paging on, only the first page. */
	public List<Column> queryByList(ColumnPage page) {
		List<Column> columns = new ArrayList<Column>();
		for (FactTable fact : MetaFile.read().factTables) {
			if (fact.getId().equals(page.getFactId())) {
				columns.addAll(fact.getColumns());
			}
		}
		if (page.getPager().isPageEnabled() && columns.size() > page.getPager().getPageSize()) {
			return columns.subList(0, page.getPager().getPageSize());
		}
		return columns;
	}
}
