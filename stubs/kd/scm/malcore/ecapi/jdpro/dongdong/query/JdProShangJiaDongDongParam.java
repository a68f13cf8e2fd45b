// Stand-in for the JD Pro customer-service chat request.
package kd.scm.malcore.ecapi.jdpro.dongdong.query;

import kd.scm.malcore.ecapi.jdpro.dongdong.bo.Param;

public class JdProShangJiaDongDongParam {
    private String token;
    private Param param;

    public void setToken(String token) { this.token = token; }
    public Param getParam() { return param; }
    public void setParam(Param param) { this.param = param; }
}
