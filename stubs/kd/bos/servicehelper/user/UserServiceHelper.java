// Stand-in for the host platform's user service: avatar paths from the "avatar" field of bos_user records.
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class UserServiceHelper {

    /** Avatar path by user id, for the users that have one. */
    public static Map<Long, String> getUserAvatarPath(List<Long> userIds, boolean original) {
        Map<Long, String> paths = new HashMap<>();
        for (DynamicObject user : QueryServiceHelper.query("bos_user", "id,avatar", new QFilter[] {new QFilter("id", "in", userIds)})) {
            if (!user.getString("avatar").isEmpty()) {
                paths.put(user.getLong("id"), user.getString("avatar"));
            }
        }
        return paths;
    }
}
