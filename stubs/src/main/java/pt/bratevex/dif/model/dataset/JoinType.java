// Stand-in for the host framework: how a query joins a relation.
package pt.bratevex.dif.model.dataset;

public enum JoinType {
    /** An inner join: rows without the related entity are left out. */
    NORMAL,
    /** Loads the relation with the results, keeping rows without it. */
    LEFT_OUTER_JOIN
}
