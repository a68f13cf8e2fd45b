package kd.scm.mal.business.statement.enums;

/**
 * 对账数据基于拉取
 */
public enum MalBaseOnEnum {

    /**
     * 基于电商拉取
     */
    BASE_ON_EC,
    /**
     * 基于本地拉取
     */
    BASE_ON_LOCAL;
}
