// Stand-in for the host framework: Hibernate helpers. The one datasource it knows by name is the
// repository, DIFRepositoryFactory.DATASOURCE_NAME ("dif").
package pt.bratevex.dif.model.hibernate;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.proxy.HibernateProxy;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;

public class HibernateUtil {

    public static DIFSingleTransactionManager getTransactionManager(Session session) {
        return new DIFSingleTransactionManager(session);
    }

    public static SessionFactory getSessionFactory(String datasourceName) {
        if (!DIFRepositoryFactory.DATASOURCE_NAME.equals(datasourceName)) {
            throw new HibernateException("Unknown datasource: " + datasourceName);
        }
        return DIFRepositoryFactory.getSessionFactory();
    }

    /** The entity behind a lazy proxy, loading it when needed; any other object as it is. */
    public static Object getOrLazyLoad(Object entity) {
        return entity instanceof HibernateProxy ? ((HibernateProxy) entity).getHibernateLazyInitializer().getImplementation() : entity;
    }
}
