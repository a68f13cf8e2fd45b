// Stand-in for the host platform's multi-language text: one value for the current language.
package kd.bos.dataentity.entity;

public class LocaleString {
    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    public String toString() {
        return value;
    }
}
