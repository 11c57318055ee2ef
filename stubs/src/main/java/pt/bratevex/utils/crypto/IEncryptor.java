// Stand-in for the host framework: a seeded string encryptor.
package pt.bratevex.utils.crypto;

import pt.bratevex.utils.crypto.exeption.CryptoException;

public interface IEncryptor {

    public void setSeed(String seed);

    public String encrypt(String value) throws CryptoException;
}
