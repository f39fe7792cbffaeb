package app.task;

/** Stand-in for Firebase Storage's StorageException: getErrorCode() (-13010 = object not found). */
public class ErrorCodeException extends Exception {
    private final int errorCode;

    public ErrorCodeException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
