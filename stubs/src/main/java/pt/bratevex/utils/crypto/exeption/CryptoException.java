// Stand-in for the host framework: a failure encrypting a value.
package pt.bratevex.utils.crypto.exeption;

public class CryptoException extends Exception {

    private static final long serialVersionUID = 1L;
}
