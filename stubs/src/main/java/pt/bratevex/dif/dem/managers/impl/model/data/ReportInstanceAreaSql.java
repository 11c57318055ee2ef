// Stand-in for the host framework: a named SQL of a report instance area, run on its data source
// or, without one, on the repository.
package pt.bratevex.dif.dem.managers.impl.model.data;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

@Entity
public class ReportInstanceAreaSql {

    @Id
    @GeneratedValue
    private Long id;

    @ManyToOne
    private ReportInstanceArea reportInstanceArea;

    private String name;

    @Lob
    private String sql;

    @ManyToOne
    private SqlDataSource sqlDataSource;
    public Long getId() {
        return id;
    }

    public void setReportInstanceArea(ReportInstanceArea reportInstanceArea) {
        this.reportInstanceArea = reportInstanceArea;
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
