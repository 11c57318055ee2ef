// Stand-in for the host framework: the rows of an SQL query on a JDBC connection.
package pt.bratevex.dif.model.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Query;

public class SQLDataSet {

    private final Connection connection;

    private final String sql;

    private final Object[] parameters;

    /** The dialect does not change how a plain query runs; the parameters fill its ? marks in order. */
    public SQLDataSet(Connection connection, String sql, SQLDialect dialect, Object... parameters) {
        this.connection = connection;
        this.sql = sql;
        this.parameters = parameters;
    }

    public Query<GenericBeanAttributes> query() {
        return new Query<GenericBeanAttributes>(GenericBeanAttributes.class) {

            @Override
            public List<GenericBeanAttributes> asList() throws DataSetException {
                List<GenericBeanAttributes> rows = new ArrayList<GenericBeanAttributes>();
                try (PreparedStatement statement = connection.prepareStatement(sql)) {
                    for (int parameter = 0; parameter < parameters.length; parameter++) {
                        statement.setObject(parameter + 1, parameters[parameter]);
                    }
                    ResultSet result = statement.executeQuery();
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
