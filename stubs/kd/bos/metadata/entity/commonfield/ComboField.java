// Stand-in for the host platform's combo field metadata: the items (value and caption) from metadata.txt.
package kd.bos.metadata.entity.commonfield;

import java.util.List;

public class ComboField extends Field {
    private final List<ComboItem> items;

    public ComboField(String key, List<ComboItem> items) {
        super(key);
        this.items = items;
    }

    public List<ComboItem> getItems() {
        return items;
    }
}
