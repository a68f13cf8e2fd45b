/*
 * Mall search extension whose before and after hooks both return their input unchanged, so it adds
 * no filters and alters no results.
 */
package kd.scm.mal.business.search.service.impl;

import kd.scm.mal.business.search.service.MalSearchExtensionService;
import kd.scm.mal.domain.model.search.MalEsSearchParam;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;
import kd.sdk.annotation.SdkPublic;

/**
 * 专用于商城搜索时扩展
 *
 */
@SdkPublic
public class OtherSearchExtensionService implements MalSearchExtensionService {

    @Override
    public MalEsSearchParam beforeSearch(MalEsSearchParam esSearchParam, MalSearchParam malSearchParam) {
        return esSearchParam;
    }

    @Override
    public MalSearchResult afterSearch(MalSearchResult malSearchResult, MalSearchParam malSearchParam) {
        return malSearchResult;
    }

}
