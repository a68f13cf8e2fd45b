// Stand-in for the API connector's call result: success flag, result code and message, and the result, which is never null on success (a failed call may carry none).
package kd.scm.common.helper.apiconnector.api;

import java.util.Objects;

public class ApiResult<T> {
    private final boolean success;
    private final String resultCode;
    private final String resultMessage;
    private final T result;

    public ApiResult(boolean success, String resultCode, String resultMessage, T result) {
        this.success = success;
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
        this.result = success ? Objects.requireNonNull(result) : result;
    }

    public static <T> ApiResult<T> ok(String resultCode, T result) {
        return new ApiResult<>(true, resultCode, "成功", result);
    }

    public static <T> ApiResult<T> fail(String resultMessage, T result) {
        return new ApiResult<>(false, "-1", resultMessage, result);
    }

    /** 平台拒绝原因为null时成功 */
    public static <T> ApiResult<T> of(String error, T result) {
        return error == null ? ok("0", result) : fail(error, result);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public T getResult() {
        return result;
    }
}
