package de.adorsys.android.securestoragelibrary;

/** Stand-in for the adorsys secure storage library's exception, used because that library is not served here. */
public class SecureStorageException extends Exception {

    public SecureStorageException(Throwable cause) {
        super(cause);
    }
}
