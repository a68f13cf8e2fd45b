/*
 * Base for mall domain models; wraps one data object and reads field values straight from it.
 */
package kd.scm.mal.domain.model;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 商城领域模型基类：持有模型对应的数据对象
 */
public class MalEntity {

    protected DynamicObject dyn;

    public MalEntity() {
    }

    public MalEntity(DynamicObject dyn) {
        this.dyn = dyn;
    }

    /**
     * 数据对象上该字段的值（新建对象上即其默认值）
     */
    public Object getDefValue(String key) {
        // Throws NullPointerException when no data object has been set.
        return dyn.get(key);
    }
}
