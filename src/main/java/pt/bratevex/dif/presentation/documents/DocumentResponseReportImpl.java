/*
 * Wraps an IDIFReport as a downloadable document response. The first constructor gets a report
 * from the IoC registry, sets its export format and makes sure the file name ends with that
 * format's extension; the second constructor wraps a report the caller already built.
 * getDocumentType derives a MIME type from the report's export format the first time it is needed
 * and stores it. writeData streams the exported report and reports any ReportingException as an
 * IOException.
 */
package pt.bratevex.dif.presentation.documents;

import java.io.IOException;
import java.io.OutputStream;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.reporting.IDIFReport;
import pt.bratevex.utils.reporting.ReportExportFormat;
import pt.bratevex.utils.reporting.exception.ReportingException;

public class DocumentResponseReportImpl extends AbstractDocumentResponse {

	/**
	 * Read by both getDocumentType, for the export format, and writeData, for the export itself,
	 * so it must be non-null before either is called.
	 */
	IDIFReport report = null;
	
	public DocumentResponseReportImpl(String fileName, ReportExportFormat reportExportFormat) {
		
		super(fileName);
		
		// The comparison ignores letter case, so a name already ending in the extension in any
		// case is kept as it is; any other name gets the extension appended exactly as the format
		// returns it.
		if (!this.getFileName().toLowerCase().endsWith(reportExportFormat.getFileExtension().toLowerCase())) {
			this.setFileName(this.getFileName() + reportExportFormat.getFileExtension());
		}
		// The report must be assigned before the next line, because getReport returns this field.
		this.report = DIFIoCRegistry.getRegistry().getImplementation(IDIFReport.class);
		this.getReport().setExportFormat(reportExportFormat);
	}
	
	/**
	 * Wraps a report that is already filled; its export format stays as set on it and the caller
	 * sets the file name.
	 */
	public DocumentResponseReportImpl(IDIFReport report) {
		
		super(null);
		this.report = report;
	}
	
	/**
	 * Override of {@link AbstractDocumentResponse#getDocumentType()}
	 */
	@Override
	public String getDocumentType(){
		
		String docType = super.getDocumentType();
		
		// A document type set explicitly on the response takes precedence over the one derived
		// from the format.
		if (docType == null){
			
			ReportExportFormat reportExportFormat = this.getReport().getExportFormat();
			
			if (reportExportFormat.equals(ReportExportFormat.PDF))
				docType = "application/pdf";
			else if (reportExportFormat.equals(ReportExportFormat.HTML))
				docType = "text/html";
			else if (reportExportFormat.equals(ReportExportFormat.XML))
				docType = "text/xml";
			else if (reportExportFormat.equals(ReportExportFormat.XLS))
				docType = "application/vnd.ms-excel";
			
			// Stores the derived type so later calls skip the lookup; for any format other than
			// the four listed, null is stored and the lookup runs again on the next call.
			this.setDocumentType(docType);
		}
			
		return docType;
	}
	
	public IDIFReport getReport() {
		
		return this.report;
	}

	/**
	 * Writes the exported report to the given stream
	 */
	public void writeData(OutputStream out) throws IOException {
		
		try{
			this.report.exportToStream(out);	
		}
		catch (ReportingException exception){
			// Callers of writeData then only have to handle IOException, like any other failed
			// write.
			throw new IOException("Could not write report to stream!");
		}
	}
	
}
