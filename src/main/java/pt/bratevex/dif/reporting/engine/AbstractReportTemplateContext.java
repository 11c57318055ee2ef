/*
 * Shared base class for report template contexts. It lazily builds and caches three things: the
 * area types returned by the subclass, the IReportManagerService taken from the IoC registry, and
 * the ID read from the ReportTemplateContextID annotation. View and edit checks return true by
 * default, while user profiles, instance titles and result translation return null; subclasses
 * override these as needed.
 */
package pt.bratevex.dif.reporting.engine;

import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.IReportManagerService;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportTemplate;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.reporting.engine.types.AreaType;
import pt.bratevex.dif.reporting.engine.types.ReportTemplateContextID;

public abstract class AbstractReportTemplateContext implements IReportTemplateContext {

    private List<AreaType> availableAreaTypes   = null;
    private String         classID              = null;
    private IReportManagerService reportManagerDBService = null;

    @Override
    public final boolean allowAreaCustomization() {
        // Final, so subclasses can change whether customization is allowed only through the list
        // that buildAvailableAreaTypes returns.
        return !getAvailableAreaTypes().isEmpty();
    }

    protected abstract List<AreaType> buildAvailableAreaTypes();

    @Override
    public boolean canEditArea(IReportUserProfile profile, Map<String, Object> reportBusinessCtxVars) {
        return true;
    }

    @Override
    public boolean canViewArea(IReportUserProfile profile, Map<String, Object> reportBusinessCtxVars) {
        return true;
    }

    @Override
    public List<AreaType> getAvailableAreaTypes() {

        // A null field means the list is not built yet; if buildAvailableAreaTypes itself returns
        // null, the build runs again on every call.
        if (availableAreaTypes == null) {
            availableAreaTypes = buildAvailableAreaTypes();
        }
        return availableAreaTypes;
    }

    @Override
    public Map<String, IReportUserProfile> getAvailableUserProfiles() {
        return null;
    }

    public IReportManagerService getDBService () {

    	if (reportManagerDBService == null) {
    		// The registry is queried only on the first call; later calls on the same instance
    		// reuse the stored service.
    		reportManagerDBService = DIFIoCRegistry.getRegistry().getImplementation(IReportManagerService.class);
    	}

    	return reportManagerDBService;
    }

    @Override
    public String getID() {

        if (classID == null) {
            // The annotation is read from the runtime class; if getAnnotation finds none it
            // returns null, and this line throws a NullPointerException.
            classID = this.getClass().getAnnotation(ReportTemplateContextID.class).value();
        }
        return classID;
    }

    @Override
    public String getReportInstanceContextTitle(String businessKey) {
        return null;
    }
    @Override
    public String getReportTemplateContextTitle(ReportTemplate reportTemplate) {
        return reportTemplate.getName();
    }

    @Override
    public Map<String, Object> translateFinalResults(Map<String, Object> finalResults) {
        return null;
    }
}
