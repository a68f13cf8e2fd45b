// Stand-in for the JD order API's cancel answer.
package kd.scm.malcore.ecapi.jd.order.bo;

public class CancelJdOrderResult {
    private final boolean success;
    private final String resultMessage;

    /** 平台拒绝原因为null时成功 */
    public CancelJdOrderResult(String error) {
        this.success = error == null;
        this.resultMessage = success ? "取消成功" : error;
    }

    public boolean isSuccess() { return success; }
    public Boolean getResult() { return success; }
    public String getResultCode() { return success ? "0" : "-1"; }
    public String getResultMessage() { return resultMessage; }
}
