// Stand-in for the host framework: an area of a report instance, linked to the template area it was
// made from.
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
public class ReportInstanceArea {

    @Id
    @GeneratedValue
    private Long id;

    @ManyToOne
    private ReportInstance reportInstance;

    @ManyToOne
    private ReportTemplateArea reportTemplateArea;

    private String title;

    @Lob
    private String content;

    private String type;

    private String language;

    private boolean showTitle;

    private boolean customizable;

    private boolean mandatory;

    private boolean private_;

    private Long position;

    private Long maxSize;

    @ManyToOne
    @NotFound(action = NotFoundAction.IGNORE)
    @ForeignKey(name = "none")
    private Indicator indicator;

    @Lob
    private String generatedContent;

    @OneToMany(mappedBy = "reportInstanceArea", cascade = CascadeType.REMOVE)
    private Set<ReportInstanceAreaTrans> reportInstanceAreaTranses = new HashSet<ReportInstanceAreaTrans>();

    @OneToMany(mappedBy = "reportInstanceArea", cascade = CascadeType.REMOVE)
    private Set<ReportInstanceAreaSql> reportInstanceAreaSqls = new HashSet<ReportInstanceAreaSql>();

    public static FKPath FK() {
        return new FKPath(null);
    }

    public Long getId() {
        return id;
    }

    public ReportInstance getReportInstance() {
        return reportInstance;
    }

    public void setReportInstance(ReportInstance reportInstance) {
        this.reportInstance = reportInstance;
    }

    public ReportTemplateArea getReportTemplateArea() {
        return reportTemplateArea;
    }

    public void setReportTemplateArea(ReportTemplateArea reportTemplateArea) {
        this.reportTemplateArea = reportTemplateArea;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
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

    public boolean isPrivate_() {
        return private_;
    }

    public void setPrivate_(boolean private_) {
        this.private_ = private_;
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

    public String getGeneratedContent() {
        return generatedContent;
    }

    public void setGeneratedContent(String generatedContent) {
        this.generatedContent = generatedContent;
    }

    public Set<ReportInstanceAreaTrans> getReportInstanceAreaTranses() {
        return reportInstanceAreaTranses;
    }

    public Set<ReportInstanceAreaSql> getReportInstanceAreaSqls() {
        return reportInstanceAreaSqls;
    }
}
