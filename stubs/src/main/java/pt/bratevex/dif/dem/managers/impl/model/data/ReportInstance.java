// Stand-in for the host framework: a report instance made from a template for a business key.
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.util.HashSet;
import java.util.Set;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import pt.bratevex.dif.model.dataset.FKPath;

@Entity
public class ReportInstance {

    @Id
    @GeneratedValue
    private Long id;

    @ManyToOne
    private ReportTemplate reportTemplate;

    private String title;

    private boolean readonly;

    private Long documentId;

    private String businessKey;

    @OneToMany(mappedBy = "reportInstance", cascade = CascadeType.REMOVE)
    @OrderBy("position")
    private Set<ReportInstanceArea> reportInstanceAreas = new HashSet<ReportInstanceArea>();

    public static FKPath FK() {
        return new FKPath(null);
    }

    public Long getId() {
        return id;
    }

    public ReportTemplate getReportTemplate() {
        return reportTemplate;
    }

    public void setReportTemplate(ReportTemplate reportTemplate) {
        this.reportTemplate = reportTemplate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public Long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(Long documentId) {
        this.documentId = documentId;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public Set<ReportInstanceArea> getReportInstanceAreas() {
        return reportInstanceAreas;
    }
}
