/*
 * Registers the jasper-jr context used by the generation test. It adds no default areas and wraps
 * the business key in a bean as "owner". It passes that owner with a fixed minQty of 2 as report
 * variables, and points at the same jrxml as JasperReportsTest. So an instance keyed i6 fills with
 * the same single Apples row that the other tests expect.
 */
package pt.bratevex.dif.reporting.impl.jasperreports;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.ReportTemplate;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.reporting.engine.AbstractJasperReportReportTemplateContext;
import pt.bratevex.dif.reporting.engine.ReportTemplateManager;
import pt.bratevex.dif.reporting.engine.types.ReportTemplateContextID;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

public class JasperReportsTestModule implements IIoCModule {

    @ReportTemplateContextID("jasper-jr")
    public static class Context extends AbstractJasperReportReportTemplateContext {

        public void addDefaultAreasToTemplate(ReportTemplate reportTemplate) {
        }

        public IBeanAttributes getReportInstanceAssociatedBusinessObjectByID(String businessKey) {
            // The business key becomes the owner attribute that getContextVarsForBusinessObject
            // reads back.
            GenericBeanAttributes owner = new GenericBeanAttributes();
            owner.put("owner", businessKey);
            return owner;
        }

        /**
         * The cast assumes the bean came from getReportInstanceAssociatedBusinessObjectByID above.
         */
        public Map<String, Object> getContextVarsForBusinessObject(IBeanAttributes owner) {
            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("owner", ((GenericBeanAttributes) owner).get("owner"));
            // Fixed at 2, so with owner i6 only Apples (qty 5) passes and Pears (qty 1) does not.
            vars.put("minQty", 2);
            return vars;
        }

        public Map<String, String> getSQLTemplates() {
            // An empty map, not null: this context supplies no SQL templates.
            return new HashMap<String, String>();
        }

        public String getTemplateURL() {
            return JasperReportsTest.JRXML;
        }
    }

    public void configure(IoCBinder binder) {
        ReportTemplateManager.addBind(Context.class, binder);
    }
}
