// Stand-in for the host framework: a report of the utility library, compiled from a template,
// filled and exported.
package pt.bratevex.utils.reporting;

import java.io.InputStream;
import java.io.OutputStream;

import pt.bratevex.utils.reporting.exception.ReportingException;

public interface IReport {

    public void setTemplatePath(String templatePath);

    public String getTemplatePath();

    public void setTemplateInputStream(InputStream templateInputStream);

    public void compileReport() throws ReportingException;

    /** Fills the compiled report with its parameters and no data source. */
    public void fillReport() throws ReportingException;

    public void setExportFormat(ReportExportFormat exportFormat);

    public ReportExportFormat getExportFormat();

    public void exportToStream(OutputStream outputStream) throws ReportingException;
}
