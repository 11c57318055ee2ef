package pt.bratevex.dif.reporting.engine;

/**
 * Interface used to mark the contexts that are associated to FreeMarker Report Templates
 */
public interface IFreeMarkerReportTemplateContext {
}
