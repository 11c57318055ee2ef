// Stand-in for the host framework: a report template, with its areas and the instances made from
// it.
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.util.HashSet;
import java.util.Set;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import pt.bratevex.dif.model.dataset.FKPath;

@Entity
public class ReportTemplate {

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    private String type;

    private String templateUrl;

    private String contextClassId;

    private boolean enabled;

    private String templateFiles;

    @OneToMany(mappedBy = "reportTemplate", cascade = CascadeType.REMOVE)
    @OrderBy("position")
    private Set<ReportTemplateArea> reportTemplateAreas = new HashSet<ReportTemplateArea>();

    public static FKPath FK() {
        return new FKPath(null);
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }

    public String getContextClassId() {
        return contextClassId;
    }

    public void setContextClassId(String contextClassId) {
        this.contextClassId = contextClassId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTemplateFiles() {
        return templateFiles;
    }

    public Set<ReportTemplateArea> getReportTemplateAreas() {
        return reportTemplateAreas;
    }
}
