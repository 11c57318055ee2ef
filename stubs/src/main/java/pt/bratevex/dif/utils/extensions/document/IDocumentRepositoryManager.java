// Stand-in for the host framework: the document repository.
package pt.bratevex.dif.utils.extensions.document;

import pt.bratevex.dif.dem.Entity;
import pt.bratevex.dif.model.dataset.DataSetException;

public interface IDocumentRepositoryManager {

    /** Null when there is no document with that id. */
    public DocumentRepositoryEntry getDocument(Long id) throws DocumentRepositoryException;

    /** Stores the document, giving it an id. */
    public DocumentRepositoryEntry addDocument(DocumentRepositoryEntry document) throws DataSetException;

    /** Stores the document for an entity of the given kind, here an application by its id. */
    public DocumentRepositoryEntry addDocument(DocumentRepositoryEntry document, Entity entity, String entityId) throws DataSetException;
}
