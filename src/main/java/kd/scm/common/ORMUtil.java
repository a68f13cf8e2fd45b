/*
 * Creates a new, empty DynamicObject of the given type, such as a new entry row, directly from the
 * type's constructor.
 */
package kd.scm.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * ORM工具
 */
public class ORMUtil {

    /**
     * 该类型的新空对象（如分录行）
     */
    public static DynamicObject newDynamicObject(DynamicObjectType type) {
        return new DynamicObject(type);
    }
}
