/*
 * Holds one search choice: a display name plus the field that the search should run against.
 */
package kd.scm.mal.domain.model.search;

import kd.sdk.annotation.SdkPublic;

/**
 * 搜索选项
 */
@SdkPublic
public class SearchOption {

    private String name;
    private String searchfield;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSearchfield() {
        return searchfield;
    }

    public void setSearchfield(String searchfield) {
        this.searchfield = searchfield;
    }
}
