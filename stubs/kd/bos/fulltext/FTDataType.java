// Stand-in for the host platform's full-text value types.
package kd.bos.fulltext;

public enum FTDataType {
    STRING
}
