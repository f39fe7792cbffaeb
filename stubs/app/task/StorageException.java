package app.task;

/** Stand-in for Firebase Storage's StorageException (com.google.firebase.storage, not served): getErrorCode() (-13010 = object not found). */
public class StorageException extends Exception {
    private final int errorCode;

    public StorageException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
