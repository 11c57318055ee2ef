// Stand-in for the host framework: a unit of work on a session's transaction. It begins the
// transaction when none is active, and commit() commits only the transaction it began.
package pt.bratevex.dif.model.hibernate;

import org.hibernate.Session;

public class DIFSingleTransactionManager {

    private final Session session;

    private final boolean owner;

    DIFSingleTransactionManager(Session session) {
        this.session = session;
        this.owner = !session.getTransaction().isActive();
        if (owner) {
            session.beginTransaction();
        }
    }

    public void commit() {
        if (owner) {
            session.getTransaction().commit();
        }
    }
}
