// Stand-in for the JD product API client's category request.
package kd.scm.malcore.ecapi.jd.product.param;

public class GetCategoryParam {
    private Long cid;

    public Long getCid() { return cid; }
    public void setCid(Long cid) { this.cid = cid; }
}
