/*
 * Declares no fields; only the type and its serialVersionUID exist.
 */
package kd.scm.malcore.domain;

import java.io.Serializable;

/**
 * 商品评价（商品评价服务的返回类型）
 */
public class ProdComment implements Serializable {

    private static final long serialVersionUID = 1L;
}
