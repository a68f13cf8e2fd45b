// Stand-in for the host platform's tab control metadata: its tab pages.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.form.ControlAp;

public class TabAp extends ControlAp<TabAp> {
    private final List<ControlAp<?>> items = new ArrayList<>();

    public TabAp(String key) {
        super(key);
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }
}
