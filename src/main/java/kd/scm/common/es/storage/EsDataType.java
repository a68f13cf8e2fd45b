/*
 * Lists the values an ES field config's datatype may take, text or array, each with a display
 * name.
 */
package kd.scm.common.es.storage;

/**
 * ES字段数据类型：ES配置字段 datatype 的取值
 */
public enum EsDataType {
    TEXT("text", "文本"),
    ARRAY("array", "数组");

    private final String val;
    private final String name;

    EsDataType(String val, String name) {
        this.val = val;
        this.name = name;
    }

    public String getVal() {
        return val;
    }

    public String getName() {
        return name;
    }
}
