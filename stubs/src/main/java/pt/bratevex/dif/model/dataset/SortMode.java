// Stand-in for the host framework: the sort order of a query.
package pt.bratevex.dif.model.dataset;

public enum SortMode {
    ASCENDING
}
