// Stand-in for the host framework: the outcome of a sanity check.
package pt.bratevex.dif.sanitycheck;

public enum ExecutionResult {
    PASSED, FAILED
}
