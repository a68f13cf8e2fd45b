// Stand-in for the host platform's operation result: ids the operation succeeded on and the errors of the others.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class OperationResult {
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<IOperateInfo> getAllErrorInfo() {
        return errors;
    }

    /**
     * Gives the same list as getAllErrorInfo in this stub, which keeps no validation messages
     * apart; on the platform this list also takes in the validators' messages.
     */
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    /** The error messages, one a line. */
    public String getMessage() {
        return errors.stream().map(IOperateInfo::getMessage).collect(Collectors.joining("\n"));
    }

    public void addError(Object pkValue, String message) {
        errors.add(new IOperateInfo() {
            public Object getPkValue() {
                return pkValue;
            }

            public String getMessage() {
                return message;
            }
        });
    }
}
