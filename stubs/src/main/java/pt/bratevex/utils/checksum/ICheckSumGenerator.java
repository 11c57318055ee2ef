// Stand-in for the host framework: checksum of a stream's content.
package pt.bratevex.utils.checksum;

import java.io.InputStream;

public interface ICheckSumGenerator {

    public String getCheckSumHash(InputStream inputStream) throws CheckSumException;
}
