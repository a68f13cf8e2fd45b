// Stand-in for the host platform's parameter helper: a parameter object filled with the metadata defaults.
package kd.bos.param;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class ParameterUtils {

    /**
     * The type argument is ignored; defaults come from obj's own metadata.
     */
    public static DynamicObject createDefaultEntity(MainEntityType type, DynamicObject obj) {
        obj.applyDefaults();
        return obj;
    }
}
