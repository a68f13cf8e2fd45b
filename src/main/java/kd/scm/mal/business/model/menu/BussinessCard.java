/*
 * A serializable card holding an id, a name, a count and a URL, with plain accessors.
 */
package kd.scm.mal.business.model.menu;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

/**
 * 商城能力中心业务卡片
 */
@SdkPublic
public class BussinessCard implements Serializable {

    /**
     * id and count are primitives, so an unset card reports 0 for both rather than null, while
     * name and url stay null.
     */
    private long id;
    private String name;
    private int count;
    private String url;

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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
