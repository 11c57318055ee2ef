// Stand-in for the host framework: an area of a report template. Deleting it deletes its
// translations and SQLs; its indicator is kept by the dataminer, so the link has no foreign key.
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.util.HashSet;
import java.util.Set;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;
import pt.bratevex.dif.model.dataset.FKPath;

@Entity
public class ReportTemplateArea {

    @Id
    @GeneratedValue
    private Long id;

    @ManyToOne
    private ReportTemplate reportTemplate;

    private String title;

    @Lob
    private String content;

    private String language;

    private String type;

    private boolean showTitle;

    private boolean private_;

    private boolean customizable;

    private boolean mandatory;

    private Long position;

    private Long maxSize;

    @ManyToOne
    @NotFound(action = NotFoundAction.IGNORE)
    @ForeignKey(name = "none")
    private Indicator indicator;

    private Long surveyId;

    @OneToMany(mappedBy = "reportTemplateArea", cascade = CascadeType.REMOVE)
    private Set<ReportTemplateAreaTrans> reportTemplateAreaTranses = new HashSet<ReportTemplateAreaTrans>();

    @OneToMany(mappedBy = "reportTemplateArea", cascade = CascadeType.REMOVE)
    private Set<ReportTemplateAreaSql> reportTemplateAreaSqls = new HashSet<ReportTemplateAreaSql>();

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean isPrivate_() {
        return private_;
    }

    public void setPrivate_(boolean private_) {
        this.private_ = private_;
    }

    public boolean isCustomizable() {
        return customizable;
    }

    public void setCustomizable(boolean customizable) {
        this.customizable = customizable;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public Long getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(Long maxSize) {
        this.maxSize = maxSize;
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public void setIndicator(Indicator indicator) {
        this.indicator = indicator;
    }

    public Long getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(Long surveyId) {
        this.surveyId = surveyId;
    }

    public Set<ReportTemplateAreaTrans> getReportTemplateAreaTranses() {
        return reportTemplateAreaTranses;
    }

    public Set<ReportTemplateAreaSql> getReportTemplateAreaSqls() {
        return reportTemplateAreaSqls;
    }
}
