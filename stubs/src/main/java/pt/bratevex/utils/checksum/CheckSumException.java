// Stand-in for the host framework: a failure computing a checksum.
package pt.bratevex.utils.checksum;

public class CheckSumException extends Exception {

    private static final long serialVersionUID = 1L;

    public CheckSumException(Throwable cause) {
        super(cause);
    }
}
