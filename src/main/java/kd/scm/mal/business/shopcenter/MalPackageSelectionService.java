package kd.scm.mal.business.shopcenter;

/**
 * 促销活动封面类
 */
@Deprecated
public class MalPackageSelectionService extends MalDefaultService {

}
