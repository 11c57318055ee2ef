// Stand-in for the host framework: a file of a bundle JasperReports template, its bytes being a
// document of the document repository.
package pt.bratevex.dif.dem.managers.impl.model.data;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import pt.bratevex.dif.model.dataset.DataSet;

@Entity
public class JasperReportTemplateFile {

    @Id
    @GeneratedValue
    private Long id;

    @ManyToOne
    private JasperReportTemplate jasperReportTemplate;

    private Long documentId;

    private String fileName;

    private String fileType;

    private Long fileSize;

    public static DataSet<JasperReportTemplateFile> getDataSetInstance() {
        return new DataSet<JasperReportTemplateFile>(JasperReportTemplateFile.class);
    }

    public Long getId() {
        return id;
    }

    public JasperReportTemplate getJasperReportTemplate() {
        return jasperReportTemplate;
    }

    public void setJasperReportTemplate(JasperReportTemplate jasperReportTemplate) {
        this.jasperReportTemplate = jasperReportTemplate;
    }

    public Long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(Long documentId) {
        this.documentId = documentId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }
}
