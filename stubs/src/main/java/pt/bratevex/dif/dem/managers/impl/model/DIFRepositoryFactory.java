// Stand-in for the host framework: the repository, a Hibernate session factory over H2 whose
// schema hbm2ddl makes from the annotated entities. The JDBC URL is the system property
// "dif.jdbc.url" (default: an in-memory database). Sessions are bound to the thread and end with
// their transaction.
package pt.bratevex.dif.dem.managers.impl.model;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

import pt.bratevex.dif.dem.managers.impl.model.data.Indicator;
import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplate;
import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplateFile;
import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplateParam;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportInstance;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportInstanceArea;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportInstanceAreaSql;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportInstanceAreaTrans;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportTemplate;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportTemplateArea;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportTemplateAreaSql;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportTemplateAreaTrans;
import pt.bratevex.dif.dem.managers.impl.model.data.SqlDataSource;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;

public class DIFRepositoryFactory {

    /** The name under which HibernateUtil.getSessionFactory gives this repository. */
    public static final String DATASOURCE_NAME = "dif";

    private static SessionFactory sessionFactory;

    public static synchronized SessionFactory getSessionFactory() {
        if (sessionFactory == null) {
            Configuration configuration = new Configuration()
                    .setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
                    .setProperty("hibernate.connection.driver_class", "org.h2.Driver")
                    .setProperty("hibernate.connection.url", System.getProperty("dif.jdbc.url", "jdbc:h2:mem:dif;DB_CLOSE_DELAY=-1"))
                    .setProperty("hibernate.connection.username", "sa")
                    .setProperty("hibernate.hbm2ddl.auto", "update")
                    .setProperty("hibernate.current_session_context_class", "thread");
            for (Class<?> entity : new Class<?>[] {ReportTemplate.class, ReportTemplateArea.class, ReportTemplateAreaTrans.class,
                    ReportTemplateAreaSql.class, ReportInstance.class, ReportInstanceArea.class, ReportInstanceAreaTrans.class,
                    ReportInstanceAreaSql.class, SqlDataSource.class, Indicator.class, JasperReportTemplate.class,
                    JasperReportTemplateFile.class, JasperReportTemplateParam.class, DocumentRepositoryEntry.class}) {
                configuration.addAnnotatedClass(entity);
            }
            sessionFactory = configuration.buildSessionFactory();
        }
        return sessionFactory;
    }

    public static Session getSession() {
        return getSessionFactory().getCurrentSession();
    }

    /** Begins a transaction when none is active; gives whether one already was. */
    public static boolean openTransaction() {
        Transaction transaction = getSession().getTransaction();
        if (transaction.isActive()) {
            return true;
        }
        transaction.begin();
        return false;
    }
}
