// Stand-in for the host platform's metadata helper: the entity types of metadata.txt.
package kd.bos.servicehelper;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String formId) {
        return EntityMetadataCache.getDataEntityType(formId);
    }
}
