// Stand-in for the host framework: the translation of a report instance area.
package pt.bratevex.dif.dem.managers.impl.model.data;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import pt.bratevex.dif.model.dataset.FKPath;

@Entity
public class ReportInstanceAreaTrans {

    @Id
    @GeneratedValue
    private Long id;

    @ManyToOne
    private ReportInstanceArea reportInstanceArea;

    private String language;

    @Lob
    private String content;

    private String title;

    public static FKPath FK() {
        return new FKPath(null);
    }

    public Long getId() {
        return id;
    }

    public ReportInstanceArea getReportInstanceArea() {
        return reportInstanceArea;
    }

    public void setReportInstanceArea(ReportInstanceArea reportInstanceArea) {
        this.reportInstanceArea = reportInstanceArea;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
