/*
 * Looks up the entity's metadata id by its form number, then reads the runtime entity metadata for
 * that id, returning null when the number is unknown.
 */
package kd.scm.mal.common.util;

import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;

/**
 * 实体元数据工具
 */
public class EntityMetaDataUtil {

    /**
     * 实体的运行时元数据；实体不存在时返回null
     */
    public static EntityMetadata getEntityMetaData(String formId) {
        String id = MetadataDao.getIdByNumber(formId, MetaCategory.Entity);
        return id == null ? null : (EntityMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Entity);
    }
}
