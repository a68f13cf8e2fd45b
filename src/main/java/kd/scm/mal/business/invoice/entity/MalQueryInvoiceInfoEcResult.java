/*
 * Serializable wrapper around the list of MalEcInvoiceInfo returned by an e-commerce invoice
 * query. The list starts empty rather than null, but the setter replaces it with whatever is
 * passed, null included.
 */
package kd.scm.mal.business.invoice.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.sdk.annotation.SdkPublic;

/**
 * 电商发票查询结果
 *
 */
@SdkPublic
public class MalQueryInvoiceInfoEcResult implements Serializable{

    private static final long serialVersionUID = -3909913863588113986L;
    List<MalEcInvoiceInfo> malEcInvoiceInfoList = new ArrayList<>();

    public List<MalEcInvoiceInfo> getMalEcInvoiceInfoList() {
        return malEcInvoiceInfoList;
    }

    public void setMalEcInvoiceInfoList(List<MalEcInvoiceInfo> malEcInvoiceInfoList) {
        this.malEcInvoiceInfoList = malEcInvoiceInfoList;
    }
}
