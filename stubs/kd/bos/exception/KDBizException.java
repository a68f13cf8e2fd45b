// Stand-in for the host platform's business exception (unchecked), with a plain message or an error code.
package kd.bos.exception;

public class KDBizException extends KDException {
    private static final long serialVersionUID = 1L;
    private final ErrorCode errorCode;

    public KDBizException(String message) {
        super(message);
        this.errorCode = null;
    }

    public KDBizException(ErrorCode errorCode, Object... args) {
        // The args are ignored in this stub, so the message is the error code's text as it stands;
        // the platform fills the args into that message.
        super(errorCode.getMessage());
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
