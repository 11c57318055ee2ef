// Stand-in for the host framework: a document that the host sends as a response, written by
// writeData under its file name and document (MIME) type.
package pt.bratevex.dif.presentation.documents;

import java.io.IOException;
import java.io.OutputStream;

public abstract class AbstractDocumentResponse {

    private String fileName;

    private String documentType;

    public AbstractDocumentResponse(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** Null until set. */
    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public abstract void writeData(OutputStream out) throws IOException;
}
