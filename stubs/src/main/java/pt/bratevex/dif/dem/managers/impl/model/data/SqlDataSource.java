// Stand-in for the host framework: a JDBC data source on which area SQLs may run.
package pt.bratevex.dif.dem.managers.impl.model.data;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class SqlDataSource {

    @Id
    @GeneratedValue
    private Long id;

    private String dialect;

    private String url;

    private String userName;

    private String password;
    public Long getId() {
        return id;
    }

    public String getDialect() {
        return dialect;
    }

    public void setDialect(String dialect) {
        this.dialect = dialect;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
