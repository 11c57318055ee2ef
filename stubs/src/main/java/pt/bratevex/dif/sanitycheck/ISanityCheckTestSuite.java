// Stand-in for the host framework: a suite of sanity checks; the host calls its @SanityCheckTest
// methods.
package pt.bratevex.dif.sanitycheck;

public interface ISanityCheckTestSuite {
}
