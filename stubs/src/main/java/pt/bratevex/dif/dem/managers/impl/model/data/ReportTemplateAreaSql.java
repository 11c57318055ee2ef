// Stand-in for the host framework: a named SQL of a report template area, run on its data source
// or, without one, on the repository.
package pt.bratevex.dif.dem.managers.impl.model.data;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import pt.bratevex.dif.model.dataset.FKPath;

@Entity
public class ReportTemplateAreaSql {

    @Id
    @GeneratedValue
    private Long id;

    @ManyToOne
    private ReportTemplateArea reportTemplateArea;

    private String name;

    @Lob
    private String sql;

    @ManyToOne
    private SqlDataSource sqlDataSource;

    public static FKPath FK() {
        return new FKPath(null);
    }

    public Long getId() {
        return id;
    }

    public void setReportTemplateArea(ReportTemplateArea reportTemplateArea) {
        this.reportTemplateArea = reportTemplateArea;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public SqlDataSource getSqlDataSource() {
        return sqlDataSource;
    }

    public void setSqlDataSource(SqlDataSource sqlDataSource) {
        this.sqlDataSource = sqlDataSource;
    }
}
