/*
 * Treats an HTML area's template as its final content, with no template engine or SQL. The only
 * change is truncating a private area when a size limit for private content is configured.
 */
package pt.bratevex.dif.reporting.engine.processors;

import java.util.Map;

import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.reporting.engine.ReportAreaResult;
import pt.bratevex.dif.reporting.engine.ReportGenerationConfig;

public class ReportTemplateAreasProcessorHTMLImpl extends AbstractReportTemplateProcessor implements
        IReportTemplateAreaProcessor {

    @Override
    public ReportAreaResult processArea(ReportAreaResult areaResult, IStageInstance stageInstance, Map<String, Object> ctxVars, ReportGenerationConfig config) throws Exception {
        String content = areaResult.getTemplate();

        // Without a configured limit, private areas are passed on untruncated.
        if (areaResult.getArea().isPrivate_() && config.getSizeLimitForPrivateContent() != null) {
            content = truncateContent(content, config.getSizeLimitForPrivateContent().intValue());
        }

        areaResult.setAreaContent(content);

        return areaResult;
    }
}
