/*
 * Gathers the result of cancelling a batch of platform orders: one entry per order, the number
 * that succeeded, a summary title and the joined failure text. MalEcOrderCancelServiceImpl fills
 * every field before returning it.
 */
package kd.scm.mal.business.order.entity;

import java.util.List;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MalCancelEcOrdersAllResult {

    /**
     * 结果集
     */
    List<MalEcOrderCancelResult> malEcOrderCancelResults;

    /**
     * 成功数量
     */
    int successNum;

    /**
     * Summary title that the batch service picks from successNum, covering no orders, some orders
     * or all orders cancelled.
     */
    String cancelResultMessageTitle;

    /**
     * One line per failed order, holding the order id and its message; empty when every order
     * succeeds.
     */
    String errorMessage;

    /**
     * Stays null until it is set, because the field has no initializer.
     */
    public List<MalEcOrderCancelResult> getMalEcOrderCancelResults() {
        return malEcOrderCancelResults;
    }

    public void setMalEcOrderCancelResults(List<MalEcOrderCancelResult> malEcOrderCancelResults) {
        this.malEcOrderCancelResults = malEcOrderCancelResults;
    }

    public int getSuccessNum() {
        return successNum;
    }

    public void setSuccessNum(int successNum) {
        this.successNum = successNum;
    }

    public String getCancelResultMessageTitle() {
        return cancelResultMessageTitle;
    }

    public void setCancelResultMessageTitle(String cancelResultMessageTitle) {
        this.cancelResultMessageTitle = cancelResultMessageTitle;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
