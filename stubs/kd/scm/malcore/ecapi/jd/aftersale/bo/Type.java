// Stand-in for the JD order type (parent or child order).
package kd.scm.malcore.ecapi.jd.aftersale.bo;

public enum Type {
    PARENT(1), CHILD(2);

    private final Integer val;

    Type(Integer val) {
        this.val = val;
    }

    public Integer getVal() {
        return val;
    }
}
