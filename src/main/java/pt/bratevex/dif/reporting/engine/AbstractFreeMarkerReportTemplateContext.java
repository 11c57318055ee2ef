/*
 * Base class for FreeMarker template contexts. Its area types are built from the keys of the
 * registered IReportTemplateAreaProcessor implementations, so area customization is allowed
 * whenever at least one processor is registered. A lookup by business key first resolves the
 * business object and then passes it to the object-based overload.
 */
package pt.bratevex.dif.reporting.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.reporting.engine.processors.IReportTemplateAreaProcessor;
import pt.bratevex.dif.reporting.engine.types.AreaType;
import pt.bratevex.dif.reporting.engine.types.ReportTemplateType;

public abstract class AbstractFreeMarkerReportTemplateContext extends AbstractReportTemplateContext implements  IFreeMarkerReportTemplateContext {

    @Override
    protected List<AreaType> buildAvailableAreaTypes() {

        List<AreaType> list = new ArrayList<AreaType>();
        // Each registry key is converted with AreaType.fromDBRepresentation, and the list keeps
        // the key set's order.
        for (String key  : DIFIoCRegistry.getRegistry().getImplementationsClassMap(IReportTemplateAreaProcessor.class).keySet()) {
            list.add(AreaType.fromDBRepresentation(key));
        }
        return list;
    }

    @Override
    public Map<String, Object> getContextVarsForBusinessObject(String businessKey) {
        return getContextVarsForBusinessObject(getReportInstanceAssociatedBusinessObjectByID(businessKey));
    }

    @Override
    public ReportTemplateType getTemplateType() {
        return ReportTemplateType.FREE_MARKER;
    }
}
