/*
 * Pairs each comment type code with its label: getVal gives the stored code and getName the
 * display text.
 */
package kd.scm.malcore.enums;

/**
 * 商品评价类型：评价聚合类型及分录 entrymoduletypenumber 的取值
 */
public enum ProdCommentTypeEnum {
    PICTURE("picture", "有图"),
    LEVEL("level", "评价等级"),
    LABEL("label", "评价标签");

    private final String val;
    private final String name;

    ProdCommentTypeEnum(String val, String name) {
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
