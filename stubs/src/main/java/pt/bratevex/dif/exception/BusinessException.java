// Stand-in for the host framework: a failure of a business service.
package pt.bratevex.dif.exception;

public class BusinessException extends Exception {

    private static final long serialVersionUID = 1L;

    public BusinessException(Throwable cause) {
        super(cause);
    }
}
