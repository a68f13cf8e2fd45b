/*
 * Holds the typed text and the cap on suggestions; size is a primitive, so when left unset it is 0
 * rather than null.
 */
package kd.scm.common.es.storage;

import java.io.Serializable;

/**
 * ES联想词参数：按输入文本 keyword 取至多 size 个联想词
 */
public class EsSuggestParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String keyword;
    private int size;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
