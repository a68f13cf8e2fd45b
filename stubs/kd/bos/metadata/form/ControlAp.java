// Stand-in for the host platform's form control metadata: the control's key.
package kd.bos.metadata.form;

public class ControlAp<T> {
    private final String key;

    public ControlAp(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
