/*
 * Serializable often-bought result that pairs an optional scheme id with its item list.
 */
package kd.scm.mal.business.shopcart.vo;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.sdk.annotation.SdkPublic;

/**
 * 常购清单VO类
 */
@SdkPublic
@ApiModel
public class MalOftenBuyVo implements Serializable{

    /**
     * 常购方案ID
     */
    private Long schemeId;
    
    /**
     * 常购清单项列表
     */
    private List<MalOftenBuyItemVo> items;

    public Long getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(Long schemeId) {
        this.schemeId = schemeId;
    }

    /**
     * No default is set, so this returns null until setItems is called; callers should not assume
     * an empty list.
     */
    public List<MalOftenBuyItemVo> getItems() {
        return items;
    }

    public void setItems(List<MalOftenBuyItemVo> items) {
        this.items = items;
    }
}
