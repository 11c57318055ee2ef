// Stand-in for the host framework: an IReport done by JasperReports. The template is read from its
// stream when one is set, else from its path (class path or file).
package pt.bratevex.utils.reporting.impl.jasperreports;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleHtmlExporterOutput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.utils.reporting.IReport;
import pt.bratevex.utils.reporting.ReportExportFormat;
import pt.bratevex.utils.reporting.exception.ReportingException;

public class ReportJasperImpl implements IReport {

    private String templatePath;

    private InputStream templateInputStream;

    private Map<String, Object> parameters = new HashMap<String, Object>();

    private ReportExportFormat exportFormat = ReportExportFormat.PDF;

    private JasperReport jasperReport;

    private JasperPrint jasperPrint;

    @Override
    public String getTemplatePath() {
        return templatePath;
    }

    @Override
    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    @Override
    public void setTemplateInputStream(InputStream templateInputStream) {
        this.templateInputStream = templateInputStream;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    @Override
    public ReportExportFormat getExportFormat() {
        return exportFormat;
    }

    @Override
    public void setExportFormat(ReportExportFormat exportFormat) {
        this.exportFormat = exportFormat;
    }

    public JasperReport getJasperReport() {
        return jasperReport;
    }

    public JasperPrint getJasperPrint() {
        return jasperPrint;
    }

    /** A template that cannot be opened fails with a cause naming java.io.FileNotFoundException. */
    @Override
    public void compileReport() throws ReportingException {
        try (InputStream template = templateInputStream != null ? templateInputStream : TemplateUtils.getTemplateStream(templatePath)) {
            jasperReport = JasperCompileManager.compileReport(template);
        } catch (IOException e) {
            throw new ReportingException(new JRException(e));
        } catch (JRException e) {
            throw new ReportingException(e);
        }
    }

    @Override
    public void fillReport() throws ReportingException {
        try {
            jasperPrint = JasperFillManager.fillReport(jasperReport, parameters, new JREmptyDataSource());
        } catch (JRException e) {
            throw new ReportingException(e);
        }
    }

    public void fillReportFromConnection(Connection connection) throws ReportingException {
        try {
            jasperPrint = JasperFillManager.fillReport(jasperReport, parameters, connection);
        } catch (JRException e) {
            throw new ReportingException(e);
        }
    }

    /** Compiles when not yet compiled, fills from the connection and exports to the stream. */
    public void generateReport(Connection connection, OutputStream outputStream) throws ReportingException {
        if (jasperReport == null) {
            compileReport();
        }
        fillReportFromConnection(connection);
        exportToStream(outputStream);
    }

    @Override
    public void exportToStream(OutputStream outputStream) throws ReportingException {
        try {
            switch (exportFormat) {
                case PDF:
                    JasperExportManager.exportReportToPdfStream(jasperPrint, outputStream);
                    break;
                case XML:
                    JasperExportManager.exportReportToXmlStream(jasperPrint, outputStream);
                    break;
                case HTML:
                    HtmlExporter html = new HtmlExporter();
                    html.setExporterInput(new SimpleExporterInput(jasperPrint));
                    html.setExporterOutput(new SimpleHtmlExporterOutput(outputStream));
                    html.exportReport();
                    break;
                default:
                    JRXlsExporter xls = new JRXlsExporter();
                    xls.setExporterInput(new SimpleExporterInput(jasperPrint));
                    xls.setExporterOutput(new SimpleOutputStreamExporterOutput(outputStream));
                    xls.exportReport();
            }
        } catch (JRException e) {
            throw new ReportingException(e);
        }
    }

    public void exportToFile(String fileName) throws ReportingException {
        try (OutputStream out = new FileOutputStream(fileName)) {
            exportToStream(out);
        } catch (IOException e) {
            throw new ReportingException(e);
        }
    }
}
