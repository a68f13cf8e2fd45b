/*
 * Builds comma-separated field lists from entity metadata for queries, either header fields alone
 * or header fields plus one entry's fields, both through the shared join helper.
 */
package kd.scm.common.util;

import java.util.StringJoiner;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.Property;
import kd.bos.entity.EntityMetadataCache;

/**
 * 按实体元数据拼装查询字段
 */
public class DynamicObjectUtil {

    /**
     * 实体表头的全部字段，逗号分隔；withId 为 true 时含主键 id
     */
    public static String getSelectfields(String entityNumber, boolean withId) {
        return join(new StringJoiner(","), EntityMetadataCache.getDataEntityType(entityNumber), "", withId).toString();
    }

    /**
     * 在 baseFields 后追加分录 entryKey 的全部字段（entryKey.字段）；withId 为 true 时含分录 id
     */
    public static String getEntrySelectfields(String baseFields, String entityNumber, String entryKey, boolean withId) {
        StringJoiner joiner = new StringJoiner(",");
        if (baseFields != null && !baseFields.isEmpty()) {
            // baseFields is added whole, so it may already hold several comma-separated fields.
            joiner.add(baseFields);
        }
        // Resolves the entry property to its row type so only that entry's own fields are listed.
        DynamicObjectType entryType = EntityMetadataCache.getDataEntityType(entityNumber).resolve(entryKey).targetType();
        return join(joiner, entryType, entryKey + ".", withId).toString();
    }

    private static StringJoiner join(StringJoiner joiner, DynamicObjectType type, String prefix, boolean withId) {
        for (Property property : type.getProperties()) {
            // Skips nested entry properties and, unless withId, the id; an entry items with fields
            // qty and price gives items.qty,items.price.
            if (!"entry".equals(property.kind) && (withId || !"id".equals(property.getName()))) {
                joiner.add(prefix + property.getName());
            }
        }
        return joiner;
    }
}
