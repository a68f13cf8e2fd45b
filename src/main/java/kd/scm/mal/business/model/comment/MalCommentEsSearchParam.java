/*
 * Carries the input for a comment search: an EsSearchParam together with a goods Es config id. It
 * implements Serializable so it can be passed in serialized form.
 */
package kd.scm.mal.business.model.comment;

import java.io.Serializable;

import kd.scm.common.es.storage.EsSearchParam;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class MalCommentEsSearchParam implements Serializable {
	
	private EsSearchParam esSearchParam;
	
	/**
	 * Boxed Long, so it stays null until it is set.
	 */
	private Long goodsEsConfigId;

	public EsSearchParam getEsSearchParam() {
		return esSearchParam;
	}

	public void setEsSearchParam(EsSearchParam esSearchParam) {
		this.esSearchParam = esSearchParam;
	}

	public Long getGoodsEsConfigId() {
		return goodsEsConfigId;
	}

	public void setGoodsEsConfigId(Long goodsEsConfigId) {
		this.goodsEsConfigId = goodsEsConfigId;
	}
	
}
