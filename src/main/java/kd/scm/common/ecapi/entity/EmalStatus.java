/*
 * Copies only the number field of a status mapping row at construction; later changes to that row
 * are not seen here.
 */
package kd.scm.common.ecapi.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 电商单据状态映射（pbd_emalstatus）：number 为商城内部状态
 */
public class EmalStatus {

    private final String number;

    public EmalStatus(DynamicObject row) {
        this.number = row.getString("number");
    }

    public String getNumber() {
        return number;
    }
}
