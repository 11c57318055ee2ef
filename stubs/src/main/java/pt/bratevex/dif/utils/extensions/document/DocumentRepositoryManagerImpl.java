// Stand-in for the host framework: the document repository, as DocumentRepositoryEntry rows of
// the repository database. The entity a document is associated with is not kept.
package pt.bratevex.dif.utils.extensions.document;

import pt.bratevex.dif.dem.Entity;
import pt.bratevex.dif.model.dataset.DataSet;
import pt.bratevex.dif.model.dataset.DataSetException;

public class DocumentRepositoryManagerImpl implements IDocumentRepositoryManager {

    private final DataSet<DocumentRepositoryEntry> documents = new DataSet<DocumentRepositoryEntry>(DocumentRepositoryEntry.class);

    @Override
    public DocumentRepositoryEntry getDocument(Long id) {
        try {
            return documents.query().equals("id", id.toString()).singleValue();
        } catch (DataSetException e) {
            throw new DocumentRepositoryException(e);
        }
    }

    @Override
    public DocumentRepositoryEntry addDocument(DocumentRepositoryEntry document) throws DataSetException {
        return documents.insert(document);
    }

    @Override
    public DocumentRepositoryEntry addDocument(DocumentRepositoryEntry document, Entity entity, String entityId) throws DataSetException {
        return addDocument(document);
    }
}
