/*
 * Checked exception for report template configuration that is not valid. It extends
 * ReportTemplateException, so a handler for the parent type also catches it.
 */
package pt.bratevex.dif.reporting.engine.exceptions;

public class InvalidReportTemplateConfigurationException extends ReportTemplateException {

    private static final long serialVersionUID = -4541336106451345718L;

    public InvalidReportTemplateConfigurationException() {
    }

    public InvalidReportTemplateConfigurationException(String message) {
        super(message);
    }

    public InvalidReportTemplateConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidReportTemplateConfigurationException(Throwable cause) {
        super(cause);
    }
}
