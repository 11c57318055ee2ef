/*
 * Renders a FreeMarker report area. The template's closing-tag comments are turned into FreeMarker
 * end directives and its HTML entities are unescaped. Then each SQL query of the area is run with
 * the report instance's business key bound, and the rows are stored in the template model under
 * the query's name. The caller's context variables are added last, the template is rendered by
 * DocumentResponseTemplateEngineImpl, and output of a private area is truncated to the configured
 * limit. Each query opens and releases its own connection, either from its own data source or from
 * a stateless repository session whose transaction is committed after the query.
 */
package pt.bratevex.dif.reporting.engine.processors;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.hibernate.StatelessSession;

import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportInstanceAreaSql;
import pt.bratevex.dif.dem.managers.impl.model.data.SqlDataSource;
import pt.bratevex.dif.model.jdbc.DatabaseSessionFactory;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.presentation.documents.DocumentResponseTemplateEngineImpl;
import pt.bratevex.dif.reporting.engine.ReportAreaResult;
import pt.bratevex.dif.reporting.engine.ReportGenerationConfig;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.common.collections.CaseInsensitiveHashMap;

public class ReportTemplateAreasProcessorFreeMarkerImpl extends AbstractReportTemplateProcessor implements
        IReportTemplateAreaProcessor {

    @Override
    public ReportAreaResult processArea(ReportAreaResult areaResult, IStageInstance stageInstance, Map<String, Object> ctxVars, ReportGenerationConfig config) throws Exception {
        String content = areaResult.getTemplate();

        // A null template counts as empty. Each marker comment becomes the matching FreeMarker end
        // directive before the template is parsed.
        content = StringUtils.nvl(content, "")
                  .replace("<!--#list-->", "</#list>")
                  .replace("<!--#if-->", "</#if>");

        // Entities are decoded so that FreeMarker reads them as syntax; for example, "x &gt; 1"
        // becomes "x > 1".
        content = StringEscapeUtils.unescapeHtml(content);

        Map<String, Object> areaProps = new CaseInsensitiveHashMap();
        areaProps.put("areaPosition", areaResult.getArea().getPosition());

        // Calculate all the properties pertaining to this area template
        for (ReportInstanceAreaSql areaSql : areaResult.getArea().getReportInstanceAreaSqls()) {
            // Get an SQL session
            StatelessSession statelessSession = null;
            SQLDialect dialect;
            Connection connection;

            SqlDataSource ds = areaSql.getSqlDataSource(); 
            if (ds != null) {
                dialect = SQLDialect.valueOf(ds.getDialect());
                connection = DatabaseSessionFactory.getInstance(ds.getUrl(), ds.getUserName(), ds.getPassword()).getConnection();
            } else {
                // A transaction is begun here and committed when the session is released below,
                // whether or not the query succeeds.
                statelessSession = DIFRepositoryFactory.getSession().getSessionFactory().openStatelessSession();
                statelessSession.beginTransaction();
                connection = statelessSession.connection();
                // Find the dialect of the repository connection
                dialect = SQLDialect.getDialect(connection);
            }

            try {
                // Get the sql property's value
                String sql = areaSql.getSql();

                // Bind the instance context id wherever :businessKey stands, quoted or not
                String[] sqlParts = sql.split("':businessKey'|:businessKey", -1);
                sql = String.join("?", sqlParts);

                SQLDataSet dataSet = new SQLDataSet(connection, sql, dialect,
                        Collections.nCopies(sqlParts.length - 1, areaResult.getArea().getReportInstance().getBusinessKey()).toArray());
                List<GenericBeanAttributes> result = dataSet.query().asList();

                // Query names become model variables, so a name equal to a context variable key is
                // overwritten when the context variables are added below.
                areaProps.put(areaSql.getName(), result);
            } catch (Throwable e) {
                // Release the sql session
                if (statelessSession != null) {
                    statelessSession.getTransaction().commit();
                    statelessSession.close();
                } else if (!connection.isClosed()) {
                    connection.close();
                }
                throw e;
            }

            // Release the sql session
            if (statelessSession != null) {
                statelessSession.getTransaction().commit();
                statelessSession.close();
            } else if (!connection.isClosed()) {
                connection.close();
            }
        }

        // Context variables are put last, so they take precedence over query results and
        // areaPosition with the same key.
        areaProps.putAll(ctxVars);

        DocumentResponseTemplateEngineImpl response = new DocumentResponseTemplateEngineImpl(areaResult.getTitle(), content, areaProps);
        content = response.getResultAsString();

        if (areaResult.getArea().isPrivate_() && config.getSizeLimitForPrivateContent() != null) {
            // Truncation works on the rendered output, not on the template.
            content = truncateContent(content, config.getSizeLimitForPrivateContent().intValue());
        }

        areaResult.setAreaContent(content);
        
        return areaResult;
    }
}
