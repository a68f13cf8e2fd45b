/*
 * Base for bill models that pairs the bill data object with its id, either wrapping a given object
 * or loading the bill by id.
 */
package kd.scm.mal.domain.model;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 商城单据模型基类：持有单据数据对象及其id；按id构造时加载单据
 */
public class MalBillEntity extends MalEntity {

    protected Long id;

    public MalBillEntity(DynamicObject dyn) {
        super(dyn);
        this.id = dyn == null ? null : dyn.getLong("id");
    }

    public MalBillEntity(Long id) {
        this.id = id;
        // getEntityNumber is called from this constructor, so an override must not depend on
        // subclass fields, which are not yet set.
        this.dyn = BusinessDataServiceHelper.loadSingle(id, getEntityNumber());
    }

    /**
     * 单据标识：默认由类名得出，如 MalOrder 为 mal_order、MalPlan 为 mal_plan
     */
    protected String getEntityNumber() {
        // An underscore goes only between a lowercase and an uppercase letter, so runs of capitals
        // stay joined.
        return getClass().getSimpleName().replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase();
    }
}
