package cn.com.drabevia.ab.a5.runtime.logiclet.verify;

/**
 * <p/><b>校验常量</b>
 *
 */
public class VerifyConstants {
    /**身份证统一写法*/
    public final static String ID = "id";
    /**15位身份证*/
    public final static String ID15 = "id15";
    /**18位身份证*/
    public final static String ID18 = "id18";
}
