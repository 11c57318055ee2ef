package pt.bratevex.dif.reporting.engine;

import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.ReportTemplate;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.reporting.engine.types.AreaType;
import pt.bratevex.dif.reporting.engine.types.ReportTemplateType;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Contract for a report template context: area types, area permissions, context variables and
 * identity.
 */
public interface IReportTemplateContext {

    /**
     * Adds the default areas to the given report template
     *
     * @param reportTemplate
     *            the report template to assign the default areas to
     */
    public void addDefaultAreasToTemplate(ReportTemplate reportTemplate) throws DataSetException;

    /**
     * Whether the user may customize the template's areas.
     */
    public boolean allowAreaCustomization();

    /**
     * Decides edit rights for the given profile and the report's business context variables.
     */
    public boolean canEditArea(IReportUserProfile profile, Map<String, Object> reportBusinessCtxVars);

    public boolean canViewArea(IReportUserProfile profile, Map<String, Object> reportBusinessCtxVars);

    /**
     * Return the area types available to the user to be included in the report
     * template
     *
     * @return the area types available to the user to be included in the report
     */
    public List<AreaType> getAvailableAreaTypes();

    public Map<String, IReportUserProfile> getAvailableUserProfiles();

    /**
     * Returns a set of default context vars that this context allows
     *
     * @return a set of default context vars that this context allows
     */
    public Map<String, Object> getContextVarsForBusinessObject(IBeanAttributes businessObject);

    /**
     * Same as the IBeanAttributes overload, but the business object is first resolved from its
     * key.
     */
    public Map<String, Object> getContextVarsForBusinessObject(String businessKey);

    public String getID();

    public IBeanAttributes getReportInstanceAssociatedBusinessObjectByID(String businessKey);

    public String getReportInstanceContextTitle(String businessKey);
    
    public String getReportTemplateContextTitle(ReportTemplate reportTemplate);

    public Map<String, String> getSQLTemplates();

    public ReportTemplateType getTemplateType();

    public String getTemplateURL() throws ConfigurationException;

    /**
     * Post-processes the final results before use. Implementations may return null.
     */
    public Map<String, Object> translateFinalResults(Map<String, Object> finalResults);
}
