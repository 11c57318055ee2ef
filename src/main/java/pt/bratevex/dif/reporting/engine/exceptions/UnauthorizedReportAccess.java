/*
 * Checked exception that has only the default constructor.
 */
package pt.bratevex.dif.reporting.engine.exceptions;

public class UnauthorizedReportAccess extends Exception {

    private static final long serialVersionUID = 1846447496569829241L;

}
