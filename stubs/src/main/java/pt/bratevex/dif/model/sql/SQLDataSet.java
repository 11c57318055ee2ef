// Stand-in for the host framework: the rows of an SQL query on a JDBC connection.
package pt.bratevex.dif.model.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Query;

public class SQLDataSet {

    private final Connection connection;

    private final String sql;

    /** The dialect does not change how a plain query runs. */
    public SQLDataSet(Connection connection, String sql, SQLDialect dialect) {
        this.connection = connection;
        this.sql = sql;
    }

    public Query<GenericBeanAttributes> query() {
        return new Query<GenericBeanAttributes>(GenericBeanAttributes.class) {

            @Override
            public List<GenericBeanAttributes> asList() throws DataSetException {
                List<GenericBeanAttributes> rows = new ArrayList<GenericBeanAttributes>();
                try (Statement statement = connection.createStatement(); ResultSet result = statement.executeQuery(sql)) {
                    while (result.next()) {
                        GenericBeanAttributes row = new GenericBeanAttributes();
                        for (int column = 1; column <= result.getMetaData().getColumnCount(); column++) {
                            row.put(result.getMetaData().getColumnLabel(column), result.getObject(column));
                        }
                        rows.add(row);
                    }
                } catch (SQLException e) {
                    throw new DataSetException(e);
                }
                return rows;
            }
        };
    }
}
