/*
 * Loads a form's runtime metadata by form number.
 */
package kd.scm.common.util;

import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;

/**
 * 元数据工具
 */
public class MetaDataUtil {

    /**
     * 表单的运行时元数据；表单不存在时返回null
     */
    public static FormMetadata getFormMetaData(String formNumber) {
        // Two steps: number to id, then id to runtime metadata; a null id short-circuits to null.
        String id = MetadataDao.getIdByNumber(formNumber, MetaCategory.Form);
        return id == null ? null : (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
    }
}
