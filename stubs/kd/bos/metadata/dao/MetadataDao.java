// Stand-in for the host platform's metadata store: entity and form metadata read from metadata.txt (the id is the number).
package kd.bos.metadata.dao;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.metadata.entity.EntityMetadata;

public class MetadataDao {

    /** The metadata id of the entity or form with that number, or null. */
    public static String getIdByNumber(String number, MetaCategory category) {
        boolean known = category == MetaCategory.Form ? EntityMetadataCache.getForm(number) != null : EntityMetadataCache.exists(number);
        return known ? number : null;
    }

    /** An EntityMetadata or a FormMetadata. */
    public static Object readRuntimeMeta(String id, MetaCategory category) {
        return category == MetaCategory.Form ? EntityMetadataCache.getForm(id) : new EntityMetadata(EntityMetadataCache.getDataEntityType(id));
    }
}
