/*
 * Mutable holder that pairs a MalGoods with a Class object for MalDoConverService, with plain
 * accessors and a toString that prints both. It is marked deprecated.
 */
package kd.scm.mal.domain.model.recommend;

import kd.scm.mal.domain.model.MalEntity;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.service.MalDoConverService;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 推荐结果加工输出对象
 *
 * @deprecated
 */
@SdkDeprecated
@Deprecated
public class RecommendRule extends MalEntity {
    private MalGoods malGoods;
    /**
     * Holds a Class reference, not an instance, so toString prints it in Class.toString form, with
     * a "class " or "interface " prefix.
     */
    private Class<MalDoConverService> malDoConverService;

    public Class<MalDoConverService> getMalDoConverService() {
        return malDoConverService;
    }

    public void setMalDoConverService(Class<MalDoConverService> malDoConverService) {
        this.malDoConverService = malDoConverService;
    }

    public MalGoods getMalGoods() {
        return malGoods;
    }

    public void setMalGoods(MalGoods malGoods) {
        this.malGoods = malGoods;
    }

    @Override
    public String toString() {
        return "RecommendRule{" +
                "malGoods=" + malGoods +
                ", malDoConverService=" + malDoConverService +
                '}';
    }
}
