package kd.scm.mal.business.statement.entity;

/**
 ********************************************************************
 * @desc: 对账规则实体
 ********************************************************************
 */
public class MalStatementRuleEntity {
}
