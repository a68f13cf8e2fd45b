// Stand-in for the host platform's form close callback: the plug-in and action to call back when the form closes.
package kd.bos.form;

public class CloseCallBack {
    private final Object plugin;
    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public Object getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
