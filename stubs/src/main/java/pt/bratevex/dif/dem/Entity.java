// Stand-in for the host framework: the kinds of entity a document can be associated with.
package pt.bratevex.dif.dem;

public enum Entity {
    APPLICATION
}
