// Stand-in for the host framework: a query over one entity, run as a Hibernate Criteria. Joined
// relations are loaded with the results, so they can be read once the transaction has ended.
package pt.bratevex.dif.model.dataset;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class Query<T> {

    private final Class<T> entityClass;

    private final List<Consumer<Criteria>> steps = new ArrayList<Consumer<Criteria>>();

    private final List<String> fetchPaths = new ArrayList<String>();

    public Query(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    private static Method getter(Class<?> type, String property) {
        String name = Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (String prefix : new String[] {"get", "is"}) {
            try {
                return type.getMethod(prefix + name);
            } catch (NoSuchMethodException e) {
                // tries the next prefix
            }
        }
        return null;
    }

    public Query<T> addJoin(FKPath relation, JoinType joinType) {
        String path = relation.toString();
        if (joinType == JoinType.NORMAL) {
            steps.add(criteria -> criteria.createAlias(path, path.replace('.', '_')));
        }
        fetchPaths.add(path);
        return this;
    }

    /** The value is converted to the type of the property that the path names. */
    public Query<T> equals(String path, String value) throws DataSetException {
        Class<?> type = entityClass;
        try {
            for (String property : path.split("\\.")) {
                type = type.getDeclaredField(property).getType();
            }
        } catch (NoSuchFieldException e) {
            throw new DataSetException(e);
        }
        Object typedValue = value;
        if (type == Long.class || type == long.class) {
            typedValue = Long.valueOf(value);
        } else if (type == Boolean.class || type == boolean.class) {
            typedValue = Boolean.valueOf(value);
        }
        Object restriction = typedValue;
        steps.add(criteria -> criteria.add(Restrictions.eq(path, restriction)));
        return this;
    }

    public Query<T> isNull(String path) {
        steps.add(criteria -> criteria.add(Restrictions.isNull(path)));
        return this;
    }

    /**
     * A path along a joined collection (e.g. "reportTemplateAreas.position") orders nothing here:
     * the mapping gives such collections their order.
     */
    public Query<T> sortBy(String path) {
        if (path.indexOf('.') < 0) {
            steps.add(criteria -> criteria.addOrder(Order.asc(path)));
        }
        return this;
    }

    public Query<T> sortBy(String path, SortMode sortMode) {
        return sortBy(path);
    }

    public Query<T> setDistinctEntities(boolean distinct) {
        steps.add(criteria -> criteria.setResultTransformer(
                distinct ? CriteriaSpecification.DISTINCT_ROOT_ENTITY : CriteriaSpecification.ROOT_ENTITY));
        return this;
    }

    @SuppressWarnings("unchecked")
    public List<T> asList() throws DataSetException {
        // In the caller's transaction the results may be entities it holds, whose collections are
        // read again so that they are current
        boolean callersTransaction = DataSet.transactionActive();
        return DataSet.transaction(session -> {
            Criteria criteria = session.createCriteria(entityClass);
            steps.forEach(step -> step.accept(criteria));
            List<T> result = criteria.list();
            if (!fetchPaths.isEmpty()) {
                session.flush();
                for (T entity : result) {
                    if (callersTransaction) {
                        session.refresh(entity);
                    }
                    for (String path : fetchPaths) {
                        fetch(entity, path.split("\\."), 0);
                    }
                }
            }
            return result;
        });
    }

    public T singleValue() throws DataSetException {
        List<T> result = asList();
        return result.isEmpty() ? null : result.get(0);
    }

    private static void fetch(Object bean, String[] path, int index) {
        Method getter = bean == null || index == path.length ? null : getter(bean.getClass(), path[index]);
        // A relation that the mapping does not hold loads nothing
        if (getter != null) {
            Object value;
            try {
                value = getter.invoke(bean);
            } catch (ReflectiveOperationException e) {
                throw new HibernateException(e);
            }
            Hibernate.initialize(value);
            if (value instanceof Collection) {
                for (Object element : (Collection<?>) value) {
                    fetch(element, path, index + 1);
                }
            } else {
                fetch(value, path, index + 1);
            }
        }
    }
}
