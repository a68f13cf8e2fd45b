/*
 * Holds a requesting person's id, name and phone. The id is a primitive long, so an unset id reads
 * as 0 rather than null, unlike the Long ids on the order line.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * 需求人员信息
 */
@SdkPublic
public class MalReqPerson implements Serializable {

    private long id;
    private String name;
    private String phone;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
