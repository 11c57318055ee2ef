// Stand-in for the host framework: a failure compiling, filling or exporting a report.
package pt.bratevex.utils.reporting.exception;

public class ReportingException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReportingException(String message) {
        super(message);
    }

    public ReportingException(Throwable cause) {
        super(cause);
    }
}
