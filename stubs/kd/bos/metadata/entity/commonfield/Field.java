// Stand-in for the host platform's field metadata: the field's key.
package kd.bos.metadata.entity.commonfield;

public class Field {
    private final String key;

    public Field(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
