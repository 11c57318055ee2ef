// Stand-in for the host framework: an SQL template from which a manager's indicators start.
package pt.bratevex.dif.dataminer.definition;

public class DashboardSQLTemplateData {

    private final String sqlText;

    public DashboardSQLTemplateData(String sqlText) {
        this.sqlText = sqlText;
    }

    public String getSqlText() {
        return sqlText;
    }
}
