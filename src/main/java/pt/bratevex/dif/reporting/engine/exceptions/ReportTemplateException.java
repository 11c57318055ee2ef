/*
 * Checked base exception for report template errors, with constructors for a message, a cause,
 * both or neither.
 */
package pt.bratevex.dif.reporting.engine.exceptions;

public class ReportTemplateException extends Exception {

    private static final long serialVersionUID = 4148867567784469920L;

    public ReportTemplateException() {
    }

    public ReportTemplateException(String message) {
        super(message);
    }

    public ReportTemplateException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReportTemplateException(Throwable cause) {
        super(cause);
    }
}
