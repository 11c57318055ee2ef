// Stand-in for the host framework: JDBC connections to a database given by URL and credentials.
package pt.bratevex.dif.model.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DatabaseSessionFactory {

    private final String url;

    private final String user;

    private final String password;

    private DatabaseSessionFactory(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public static DatabaseSessionFactory getInstance(String url, String user, String password) {
        return new DatabaseSessionFactory(url, user, password);
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url, user, password);
    }
}
