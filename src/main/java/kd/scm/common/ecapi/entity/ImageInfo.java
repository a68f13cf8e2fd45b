/*
 * Pairs an image path with a sort order; orderSort is a primitive int, so it reads 0 when never
 * set.
 */
package kd.scm.common.ecapi.entity;

/**
 * 电商商品图片
 */
public class ImageInfo {

    private String imgPath;
    private int orderSort;

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public int getOrderSort() {
        return orderSort;
    }

    public void setOrderSort(int orderSort) {
        this.orderSort = orderSort;
    }
}
