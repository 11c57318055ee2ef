// Stand-in for the host framework: the data set of one entity over the repository's thread-bound
// Hibernate session. Each call runs in the thread's transaction, beginning and committing one of
// its own when none is active.
package pt.bratevex.dif.model.dataset;

import java.util.function.Function;

import org.hibernate.HibernateException;
import org.hibernate.Session;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;

public class DataSet<T> {

    private final Class<T> entityClass;

    public DataSet(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    static boolean transactionActive() {
        return DIFRepositoryFactory.getSession().getTransaction().isActive();
    }

    static <R> R transaction(Function<Session, R> work) throws DataSetException {
        boolean wasActive = DIFRepositoryFactory.openTransaction();
        Session session = DIFRepositoryFactory.getSession();
        try {
            R result = work.apply(session);
            if (!wasActive) {
                session.getTransaction().commit();
            }
            return result;
        } catch (HibernateException e) {
            if (!wasActive && session.getTransaction().isActive()) {
                session.getTransaction().rollback();
            }
            throw new DataSetException(e);
        }
    }

    public Query<T> query() {
        return new Query<T>(entityClass);
    }

    /** Saves the entity, unless it is already persistent in the session. */
    public T insert(T entity) throws DataSetException {
        return transaction(session -> {
            if (!session.contains(entity)) {
                session.save(entity);
            }
            return entity;
        });
    }

    /** Writes a detached entity's state; gives the session's persistent instance. */
    @SuppressWarnings("unchecked")
    public T update(T entity) throws DataSetException {
        return transaction(session -> session.contains(entity) ? entity : (T) session.merge(entity));
    }

    /** Deletes the entity with that id, with the rows it owns; an unknown id changes nothing. */
    public void delete(String id) throws DataSetException {
        transaction(session -> {
            Object entity = session.get(entityClass, Long.valueOf(id));
            if (entity != null) {
                session.delete(entity);
            }
            return null;
        });
    }

    public Session getSession() {
        return DIFRepositoryFactory.getSession();
    }
}
