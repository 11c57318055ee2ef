// Stand-in for the host framework: a failure of the document repository (unchecked).
package pt.bratevex.dif.utils.extensions.document;

public class DocumentRepositoryException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DocumentRepositoryException(Throwable cause) {
        super(cause);
    }
}
