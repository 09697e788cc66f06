/*
 * Looks up domain, fact table and cube metadata through static calls. Each method gets its service
 * by bean name from ApplicationContextManager, turns the domain name into a numeric id with
 * checkDomain, and then queries by that id. getLastFactTable also loads the fact's columns and
 * attaches them, and fails with BusinessException when either the fact or its columns are missing.
 */
package td.olap.engine.query.util;

import com.tendcloud.exception.BusinessException;

import java.util.List;

import td.enterprise.dmp.common.ApplicationContextManager;
import td.enterprise.dmp.meta.entity.cube.Column;
import td.enterprise.dmp.meta.entity.cube.Cube;
import td.enterprise.dmp.meta.entity.cube.FactTable;
import td.enterprise.dmp.meta.page.cube.ColumnPage;
import td.enterprise.dmp.meta.service.cube.ColumnService;
import td.enterprise.dmp.meta.service.cube.CubeService;
import td.enterprise.dmp.meta.service.cube.DomainService;
import td.enterprise.dmp.meta.service.cube.FactTableService;

public class MetaUtil {

    //硬编码
    @Deprecated
    private static int domainid = -1;

    /**
     * Every public method here calls this first, so a BusinessException from the domain service
     * reaches the caller before any fact or cube query runs.
     */
    public static int checkDomain(String domainName) throws BusinessException {

        DomainService domainService = (DomainService) ApplicationContextManager.getBean("domainService");
        return domainService.checkDomain(domainName);

    }

    public static FactTable getLastFactTable(String factName, String domain) throws Exception {

        int domainid = checkDomain(domain);
        FactTableService factTableService = (FactTableService) ApplicationContextManager.getBean("factTableService");
        ColumnService columnService = (ColumnService) ApplicationContextManager.getBean("columnService");
        FactTable factTable = factTableService.getLastVersionFact(factName, domainid);
        if (factTable == null) {
            throw new BusinessException("getLastVersionFact(name: {0}, domainid: {1}) 无相应Facttable数据", factName, domainid);
        } else {
            ColumnPage page = new ColumnPage();
            page.setFactId(factTable.getId());
            page.getPager().setPageEnabled(false);
            // Paging is switched off on the page object, so the whole column list is requested in
            // one query. A null or empty list is an error, so a returned table always carries at
            // least one column.
            List<Column> columns = columnService.queryByList(page);
            if (columns == null || columns.size() == 0) {
                throw new BusinessException("getLastVersionFact(name: {0}, domainid: {1}) --> factid: {2} 无相应Column数据", factName, domainid, factTable.getId());
            }
            factTable.setColumns(columns);
        }

        return factTable;
    }

    public static List<Cube> getCube(String factName, String engine, String domain) throws Exception {

        //从依赖关系中获得Cube的数据
        CubeService cubeService = (CubeService) ApplicationContextManager.getBean("cubeService");
        int domainid = checkDomain(domain);
        return cubeService.buildCubesByFactNameEngine(factName, engine, domainid);

    }

    public static Cube getCubeByName(String cubeName, String domain) throws Exception {
        CubeService cubeService = (CubeService) ApplicationContextManager.getBean("cubeService");
        int domainId = checkDomain(domain);
        return cubeService.buildByCubeName(cubeName, domainId);

    }

}
