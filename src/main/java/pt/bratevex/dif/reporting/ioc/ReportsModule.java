/*
 * Registers the reporting bindings with the IoC binder: the generic and DIF report interfaces both
 * resolve to the Jasper-based implementations, the report sanity check suite is added under its
 * own id, and two template area processors share one interface and are told apart by id.
 */
package pt.bratevex.dif.reporting.ioc;

import pt.bratevex.dif.reporting.IDIFReport;
import pt.bratevex.dif.reporting.engine.processors.IReportTemplateAreaProcessor;
import pt.bratevex.dif.reporting.engine.processors.ReportTemplateAreasProcessorFreeMarkerImpl;
import pt.bratevex.dif.reporting.engine.processors.ReportTemplateAreasProcessorHTMLImpl;
import pt.bratevex.dif.reporting.engine.types.AreaType;
import pt.bratevex.dif.reporting.impl.jasperreports.DIFReportJasperImpl;
import pt.bratevex.dif.sanitycheck.CheckReports;
import pt.bratevex.dif.sanitycheck.ISanityCheckTestSuite;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;
import pt.bratevex.utils.reporting.IReport;
import pt.bratevex.utils.reporting.impl.jasperreports.ReportJasperImpl;

/**
 * <p>
 * IoC module with the injection definitions for the reporting classes.
 * </p>
 *  
 */
public class ReportsModule implements IIoCModule {

    /**
     * Core Reporting - Injection configuration, by adding new Class To Implementation mappings
     * 
     * @see pt.bratevex.utils.ioc.modules.IIoCModule#configure(pt.bratevex.utils.ioc.modules.IoCBinder)
     */
    public void configure(IoCBinder binder) {
        //DIF classes
        binder.bind(IReport.class, ReportJasperImpl.class);
        binder.bind(IDIFReport.class, DIFReportJasperImpl.class);
        // The id lets this suite sit beside other ISanityCheckTestSuite bindings.
        binder.bind(ISanityCheckTestSuite.class, CheckReports.class).withId("difreportsCheckReports");
        // Both processors bind the same interface, so each is keyed by its AreaType's database
        // representation, tying the HTML and FreeMarker area types to their processor.
        binder.bind(IReportTemplateAreaProcessor.class, ReportTemplateAreasProcessorHTMLImpl.class).withId(AreaType.HTML.getDBRepresentation());
        binder.bind(IReportTemplateAreaProcessor.class, ReportTemplateAreasProcessorFreeMarkerImpl.class).withId(AreaType.FREE_MARKER.getDBRepresentation());
    }
}
