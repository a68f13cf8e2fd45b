/*
 * Splits the search text into several keywords for goods or number searches, and turns each
 * matching filter into an AND or an OR of one filter per keyword. beforeSearch splits the text
 * once with the AND separators and once with the OR separators, then picks whichever kind appears
 * first in the text. rewriteFilter walks the filter list and recurses into the nested filters. The
 * regex helpers put longer separators first and treat a run of separators as one split.
 */
package kd.scm.mal.business.search.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.mal.business.search.service.MalSearchExtensionService;
import kd.scm.mal.domain.model.search.MalEsSearchParam;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;

/**
 * 商城搜索分割文本扩展服务
 * 按最先出现的分隔符类型拆分为 and 或 or 搜索
 *
 */
public class MalSearchTextSplitService implements MalSearchExtensionService {

    @Override
    public MalEsSearchParam beforeSearch(MalEsSearchParam esSearchParam, MalSearchParam malSearchParam) {
        List<EsFilterField> esFilterFields = esSearchParam.getEsSearchParam().getEsFilterFields();
        // Only the part before the first "|" decides; "goods|x" counts as goods. A null field
        // becomes "null", which matches neither value.
        String searchField = String.valueOf(malSearchParam.getSearchField()).split("\\|")[0];
        if ("goods".equals(searchField) || "number".equals(searchField)) {
            String searchText = malSearchParam.getSearchText();
            if (StringUtils.isNotBlank(searchText)) {
                String[] andKeywords = getSplitText(searchText, malSearchParam.getAndSeparators());
                String[] orKeywords = getSplitText(searchText, malSearchParam.getOrSeparators());
                // A shorter first piece means that kind of separator appears earlier. For "a b,c",
                // AND gives ["a","b,c"] and OR gives ["a b","c"]; since 1 < 3, AND wins with
                // keywords a and b,c. When both first pieces have equal length, neither branch
                // runs and the filters stay as they are.
                if (andKeywords.length > 1
                        && (orKeywords.length <= 1 || andKeywords[0].length() < orKeywords[0].length())) {
                    rewriteFilter(new HashSet<>(malSearchParam.getSeparateEsProperties()),
                            searchText, esFilterFields, andKeywords, true);
                } else if (orKeywords.length > 1
                        && (andKeywords.length <= 1 || orKeywords[0].length() < andKeywords[0].length())) {
                    rewriteFilter(new HashSet<>(malSearchParam.getSeparateEsProperties()),
                            searchText, esFilterFields, orKeywords, false);
                }
            }
        }
        return esSearchParam;
    }

    /**
     * A filter is rewritten only if its name is a split property, it has keywords, and its first
     * keyword contains the whole search text. For AND, the first keyword replaces the filter's own
     * keywords and the rest are ANDed on.
     */
    private static void rewriteFilter(Set<String> searchFields,
                                      String searchText,
                                      List<EsFilterField> esFilterFields,
                                      String[] keywords,
                                      boolean andSeparator) {
        // The empty first keyword of a leading separator is no filter.
        keywords = Arrays.stream(keywords).filter(StringUtils::isNotEmpty).toArray(String[]::new);
        for (EsFilterField esFilterField : esFilterFields) {
            if (searchFields.contains(esFilterField.getName())
                    && esFilterField.getKeywords().length > 0
                    && String.valueOf(esFilterField.getKeywords()[0]).contains(searchText)) {
                for (int i = 0; i < keywords.length; i++) {
                    String keyword = keywords[i];
                    EsFilterField newEsFilterField = new EsFilterField();
                    // A like filter gets each keyword wrapped as %keyword%, so every piece is
                    // matched as a substring.
                    if ("like".equals(esFilterField.getCp())) {
                        newEsFilterField = new EsFilterField(esFilterField.getName(), esFilterField.getCp(),
                                new Object[]{"%".concat(keyword).concat("%")});
                    } else {
                        newEsFilterField = new EsFilterField(esFilterField.getName(), esFilterField.getCp(),
                                new Object[]{keyword});
                    }
                    if (andSeparator) {
                        if (i == 0) {
                            esFilterField.setKeywords(newEsFilterField.getKeywords());
                        } else {
                            esFilterField.and(newEsFilterField);
                        }
                    } else {
                        // For OR every keyword, including the first, is ORed on, and the original
                        // full-text keywords are kept as one more alternative.
                        esFilterField.or(newEsFilterField);
                    }
                }
            }
            // Nested filters are rewritten with the same keywords, so matching filters inside AND
            // or OR groups are split too.
            if (!esFilterField.getNests().isEmpty()) {
                List<EsFilterField> esFilterFieldList = new ArrayList<>(esFilterField.getNests().size() * 2);
                for (EsFilterField.FilterFieldNest filterFieldNest : esFilterField.getNests()) {
                    esFilterFieldList.add(filterFieldNest.getFilter());
                }
                rewriteFilter(searchFields,
                        searchText, esFilterFieldList, keywords, andSeparator);
            }
        }
    }

    @Override
    public MalSearchResult afterSearch(MalSearchResult malSearchResult, MalSearchParam malSearchParam) {
        return malSearchResult;
    }

    /**
     * With no separators the whole text comes back as one element; a length of one means no
     * rewrite.
     */
    private String[] getSplitText(String searchText, List<String> separators) {
        // 构建正则：(?:与|对|或)+
        String regex = buildSeparatorRegex(separators);
        if (regex.length() > 0) {
            return searchText.split(regex);
        } else {
            return new String[]{searchText};
        }
    }

    /**
     * For ["+", " "] this builds (?:\Q+\E|\Q \E)+, so "a + b" splits into a and b. Longest first
     * keeps a longer separator from being cut by a shorter one that is its prefix.
     */
    private String buildSeparatorRegex(List<String> separators) {
        // 按字符串长度降序排序（确保长串优先匹配）
        List<String> sortedSeparators = separators.stream()
                .sorted(Comparator.comparingInt(String::length).reversed())
                .collect(Collectors.toList());

        // 转义特殊字符并构建非捕获组
        String regex = sortedSeparators.stream()
                .map(Pattern::quote) // 转义特殊字符
                .collect(Collectors.joining("|"));

        // 没有分隔符时不拆分
        if (regex.isEmpty()) {
            return "";
        }

        // 允许连续分隔
        return "(?:" + regex + ")+";
    }
}
