// Stand-in for the host platform's form metadata: the form's top-level controls (a "form" block of metadata.txt).
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

public class FormMetadata {
    private final String key;
    private final List<ControlAp<?>> items = new ArrayList<>();

    public FormMetadata(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }
}
