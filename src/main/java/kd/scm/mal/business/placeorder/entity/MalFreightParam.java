/*
 * Input to a freight query: one receipt plus the goods entries to price, added one at a time with
 * addMalFeeGoods.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.scm.mal.business.receipt.entity.MalReceipt;
import kd.sdk.annotation.SdkPublic;

/**
 * 获取运费参数
 */
@SdkPublic
public class MalFreightParam implements Serializable {

    private MalReceipt malReceipt;
    private List<MalFeeGoods> malFeeGoodsList = new ArrayList<>();

    public MalReceipt getMalReceipt() {
        return malReceipt;
    }

    public void setMalReceipt(MalReceipt malReceipt) {
        this.malReceipt = malReceipt;
    }

    public List<MalFeeGoods> getMalFeeGoodsList() {
        return malFeeGoodsList;
    }

    public void setMalFeeGoodsList(List<MalFeeGoods> malFeeGoodsList) {
        this.malFeeGoodsList = malFeeGoodsList;
    }

    /**
     * This appends to whatever list is current. After setMalFeeGoodsList(null) it throws
     * NullPointerException, and with an unmodifiable list it throws UnsupportedOperationException.
     */
    public void addMalFeeGoods(MalFeeGoods malFeeGoods) {
        malFeeGoodsList.add(malFeeGoods);
    }

    @Override
    public String toString() {
        // The output relies on the toString of MalReceipt and of each MalFeeGoods.
        return "MalFreightParam{malReceipt=" + malReceipt + ", malFeeGoodsList=" + malFeeGoodsList + '}';
    }
}
