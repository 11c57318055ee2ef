// Stand-in for the host framework: base class of the sanity-check suites.
package pt.bratevex.dif.sanitycheck;

public abstract class AbstractSanityCheckTestSuite implements ISanityCheckTestSuite {
}
