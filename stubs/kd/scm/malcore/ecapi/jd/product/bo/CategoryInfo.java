// Stand-in for a JD category (catId 0: none; catClass 2: leaf).
package kd.scm.malcore.ecapi.jd.product.bo;

public class CategoryInfo {
    private final long catId, parentId;
    private final int catClass, state;
    private final String name;

    public CategoryInfo() {
        this(0, 0, 0, null, 0);
    }

    public CategoryInfo(long catId, long parentId, int catClass, String name, int state) {
        this.catId = catId;
        this.parentId = parentId;
        this.catClass = catClass;
        this.name = name;
        this.state = state;
    }

    public long getCatId() { return catId; }
    public long getParentId() { return parentId; }
    public int getCatClass() { return catClass; }
    public String getName() { return name; }
    public int getState() { return state; }
}
