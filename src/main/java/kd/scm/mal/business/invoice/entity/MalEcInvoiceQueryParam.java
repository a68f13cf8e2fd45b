/*
 * Serializable holder for the mark id, platform and title id passed to a query for digital invoice
 * titles. It only carries values, through plain getters and setters with no checks.
 */
package kd.scm.mal.business.invoice.entity;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * 查询数电发票抬头参数
 */
@SdkPublic
public class MalEcInvoiceQueryParam implements Serializable{
    private static final long serialVersionUID = -1968853984910518428L;

    String markId;

    String platform;
    String titleId;

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getMarkId() {
        return markId;
    }

    public void setMarkId(String markId) {
        this.markId = markId;
    }
}
