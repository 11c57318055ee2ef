package pt.bratevex.dif.reporting.engine.processors;

import java.util.Map;

import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.reporting.engine.ReportAreaResult;
import pt.bratevex.dif.reporting.engine.ReportGenerationConfig;

/**
 * An implementation of this interface should implement the process of
 * producing content from a template. There will be one processor for
 * each template type (P.E. FreeMarker templates or plain HTML)
 */
public interface IReportTemplateAreaProcessor {

    /**
     * Process a given template and return its contents
     * @param ctxAreaTemplate the area holding the template
     * @param stageInstance the current stage instance
     * @param ctxVars - variables that must be available for the template (P.E. IDs)
     * @param config the report generation configuration
     * @return the area with its processed content
     * @throws Exception
     */
    ReportAreaResult processArea(ReportAreaResult ctxAreaTemplate, IStageInstance stageInstance, Map<String, Object> ctxVars, ReportGenerationConfig config) throws Exception;
}
