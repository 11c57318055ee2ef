/*
 * Checks DocumentResponseReportImpl's naming and type rules. The format's extension is added
 * unless the name already ends with it, as "A.XLS" does for XLS, so "a.xml" becomes "a.xml.html".
 * The document type follows the format unless it is set explicitly.
 */
package pt.bratevex.dif.presentation.documents;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import pt.bratevex.utils.reporting.ReportExportFormat;

public class DocumentResponseReportImplTest {

    @Test
    public void fileNameGetsTheFormatExtensionAndTypeFollowsTheFormat() {
        assertEquals("a.pdf", new DocumentResponseReportImpl("a", ReportExportFormat.PDF).getFileName());
        assertEquals("A.XLS", new DocumentResponseReportImpl("A.XLS", ReportExportFormat.XLS).getFileName());
        assertEquals("a.xml.html", new DocumentResponseReportImpl("a.xml", ReportExportFormat.HTML).getFileName());
        // The expected types are indexed by ordinal, so the loop needs the enum's constants in the
        // order PDF, HTML, XML, XLS and no more than four of them.
        String[] types = {"application/pdf", "text/html", "text/xml", "application/vnd.ms-excel"};
        for (ReportExportFormat format : ReportExportFormat.values()) {
            assertEquals(types[format.ordinal()], new DocumentResponseReportImpl("a", format).getDocumentType());
        }
        DocumentResponseReportImpl set = new DocumentResponseReportImpl("a", ReportExportFormat.PDF);
        set.setDocumentType("text/plain");
        assertEquals("text/plain", set.getDocumentType());
    }
}
