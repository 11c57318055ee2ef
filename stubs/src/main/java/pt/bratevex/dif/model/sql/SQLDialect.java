// Stand-in for the host framework: the SQL dialects of the databases that SQL data sets run on.
package pt.bratevex.dif.model.sql;

import java.sql.Connection;
import java.sql.SQLException;

public enum SQLDialect {
    H2, MYSQL, ORACLE, POSTGRESQL, SQLSERVER;

    /** The dialect named in the connection's database product name. */
    public static SQLDialect getDialect(Connection connection) throws SQLException {
        String product = connection.getMetaData().getDatabaseProductName().toUpperCase().replace(" ", "");
        for (SQLDialect dialect : values()) {
            if (product.contains(dialect.name())) {
                return dialect;
            }
        }
        throw new SQLException("Unsupported database: " + product);
    }
}
