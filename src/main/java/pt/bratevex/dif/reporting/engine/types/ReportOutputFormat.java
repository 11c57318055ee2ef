package pt.bratevex.dif.reporting.engine.types;

/**
 * Report output format
 */
public enum ReportOutputFormat {
		HTML, PDF, PDF_SIGNED
}
