/*
 * Fills in default AND and OR separators and the properties to split on, before a mall search,
 * whenever the search parameter has none configured. The ES parameter itself is returned
 * unchanged.
 */
package kd.scm.mal.business.search.service.impl;

import java.util.List;

import kd.scm.mal.business.search.service.MalSearchExtensionService;
import kd.scm.mal.domain.model.search.MalEsSearchParam;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;

/**
 * 商城搜索分割文本扩展服务
 * 未配置分隔符时设置默认的 and、or 分隔符及拆分属性
 *
 */
public class MalSearchTextSeparatorsService implements MalSearchExtensionService {

    @Override
    public MalEsSearchParam beforeSearch(MalEsSearchParam esSearchParam, MalSearchParam malSearchParam) {
        // The defaults are added to the lists the getters return, so those lists must be
        // modifiable; the setters then store the same lists back.
        List<String> andSeparators = malSearchParam.getAndSeparators();
        if (andSeparators.isEmpty()) {
            // Plus and space mean AND. Comma and semicolon (ASCII and full-width) and the
            // enumeration comma mean OR.
            andSeparators.add("+");
            andSeparators.add(" ");
        }
        malSearchParam.setAndSeparators(andSeparators);
        List<String> orSeparators = malSearchParam.getOrSeparators();
        if (orSeparators.isEmpty()) {
            orSeparators.add(",");
            orSeparators.add("，");
            orSeparators.add(";");
            orSeparators.add("；");
            orSeparators.add("、");
        }
        malSearchParam.setOrSeparators(orSeparators);
        // No setter follows, so these defaults take effect only through the returned list being
        // edited in place.
        List<String> separateEsProperties = malSearchParam.getSeparateEsProperties();
        if (separateEsProperties.isEmpty()) {
            separateEsProperties.add("name");
            separateEsProperties.add("number");
        }
        return esSearchParam;
    }

    @Override
    public MalSearchResult afterSearch(MalSearchResult malSearchResult, MalSearchParam malSearchParam) {
        return malSearchResult;
    }

}
