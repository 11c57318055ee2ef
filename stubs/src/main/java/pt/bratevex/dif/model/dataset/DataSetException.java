// Stand-in for the host framework: a failure of a repository data set or query.
package pt.bratevex.dif.model.dataset;

public class DataSetException extends Exception {

    private static final long serialVersionUID = 1L;

    public DataSetException(Throwable cause) {
        super(cause);
    }
}
