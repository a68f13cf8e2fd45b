/*
 * Declares the two hooks of a search extension: beforeSearch takes the ES query parameters with
 * the mall search parameters and returns the parameters to use, and afterSearch takes the search
 * result and returns the result to use.
 */
package kd.scm.mal.business.search.service;

import kd.scm.mal.domain.model.search.MalEsSearchParam;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface MalSearchExtensionService {
    /**
     * es搜索前扩展
     * @param esSearchParam
     * @param malSearchParam
     * @return
     */
    MalEsSearchParam beforeSearch(MalEsSearchParam esSearchParam, MalSearchParam malSearchParam);

    /**
     * es搜索之后扩展
     * @param malSearchResult
     * @param malSearchParam
     * @return
     */
    MalSearchResult afterSearch(MalSearchResult malSearchResult, MalSearchParam malSearchParam);
}
