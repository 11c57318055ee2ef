package pt.bratevex.dif.sanitycheck;

import java.util.List;
import java.util.Set;

import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;

/**
 * Implementations are collected from the IoC registry by CheckReports. Either method may return
 * null, which contributes nothing.
 */
public interface ISanityCheckBusinessReports {
    
    /**
     * Gets a List with all the DocumentRepositoryEntries from the Business Implementations
     * @return the List with all the DocumentRepositoryEntries.
     */
    public List<DocumentRepositoryEntry> getBusinessReportsDocumentRepository();
    
    /**
     * Gets a Set with all the reports paths from the Business Implementations.
     * @return the Set with all the reports paths. 
     */
    public Set<String> getBusinessReportsPaths();
}
