// Stand-in for the host framework: encrypts by XOR with the seed's bytes, giving the result in
// Base64.
package pt.bratevex.utils.crypto.impl;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import pt.bratevex.utils.crypto.IEncryptor;

public class EncryptorBase64Impl implements IEncryptor {

    private byte[] seed = new byte[] {0};

    @Override
    public void setSeed(String seed) {
        this.seed = seed.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String encrypt(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= seed[i % seed.length];
        }
        return Base64.getEncoder().encodeToString(bytes);
    }
}
