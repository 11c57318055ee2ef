// Stand-in for the host framework: a JasperReports template: a path template, or a bundle of files
// kept in the document repository.
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.util.HashSet;
import java.util.Set;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import pt.bratevex.dif.model.dataset.DataSet;
import pt.bratevex.dif.model.dataset.FKPath;

@Entity
public class JasperReportTemplate {

    @Id
    @GeneratedValue
    private Long id;

    private String configId;

    private String businessId;

    private String title;

    private String description;

    private boolean isEnabled;

    private Long type;

    private String templatePath;

    private Long version;

    @ManyToOne
    private JasperReportTemplateFile jasperReportTemplateFile;

    @OneToMany(mappedBy = "jasperReportTemplate")
    private Set<JasperReportTemplateFile> jasperReportTemplateFiles = new HashSet<JasperReportTemplateFile>();

    @OneToMany(mappedBy = "jasperReportTemplate")
    private Set<JasperReportTemplateParam> jasperReportTemplateParams = new HashSet<JasperReportTemplateParam>();

    public static FKPath FK() {
        return new FKPath(null);
    }


    public static DataSet<JasperReportTemplate> getDataSetInstance() {
        return new DataSet<JasperReportTemplate>(JasperReportTemplate.class);
    }

    public Long getId() {
        return id;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public Long getType() {
        return type;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public JasperReportTemplateFile getJasperReportTemplateFile() {
        return jasperReportTemplateFile;
    }

    public void setJasperReportTemplateFile(JasperReportTemplateFile jasperReportTemplateFile) {
        this.jasperReportTemplateFile = jasperReportTemplateFile;
    }

    public Set<JasperReportTemplateFile> getJasperReportTemplateFiles() {
        return jasperReportTemplateFiles;
    }

    public Set<JasperReportTemplateParam> getJasperReportTemplateParams() {
        return jasperReportTemplateParams;
    }
}
