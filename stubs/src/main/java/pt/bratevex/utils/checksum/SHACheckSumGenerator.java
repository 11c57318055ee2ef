// Stand-in for the host framework: SHA checksum, as lower-case hex, of a stream's content.
package pt.bratevex.utils.checksum;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHACheckSumGenerator implements ICheckSumGenerator {

    public enum HashFunction {
        SHA512("SHA-512");

        private final String algorithm;

        HashFunction(String algorithm) {
            this.algorithm = algorithm;
        }
    }

    private final HashFunction hashFunction;

    public SHACheckSumGenerator(HashFunction hashFunction) {
        this.hashFunction = hashFunction;
    }

    @Override
    public String getCheckSumHash(InputStream inputStream) throws CheckSumException {
        try {
            byte[] digest = MessageDigest.getInstance(hashFunction.algorithm).digest(inputStream.readAllBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new CheckSumException(e);
        }
    }
}
