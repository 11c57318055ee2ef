/*
 * Base class for JasperReports template contexts. Lookups by business key are resolved the same
 * way as in the FreeMarker base class.
 */
package pt.bratevex.dif.reporting.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.reporting.engine.types.AreaType;
import pt.bratevex.dif.reporting.engine.types.ReportTemplateType;

public abstract class AbstractJasperReportReportTemplateContext extends AbstractReportTemplateContext {

    @Override
    protected List<AreaType> buildAvailableAreaTypes() {
        // An empty list makes allowAreaCustomization in the base class return false for every
        // Jasper context.
        return new ArrayList<AreaType>();
    }

    @Override
    public Map<String, Object> getContextVarsForBusinessObject(String businessKey) {
        return getContextVarsForBusinessObject(getReportInstanceAssociatedBusinessObjectByID(businessKey));
    }

    @Override
    public ReportTemplateType getTemplateType() {
        return ReportTemplateType.JASPER_REPORT;
    }
}
