package cn.com.drabevia.ab.a5.runtime.token;

import cn.com.drabevia.ab.a5.runtime.context.Context;

import java.security.NoSuchAlgorithmException;

import javax.servlet.http.HttpServletRequest;

/**
 * 防重放平台提供的接口
 *
 */
public interface ITokenVerify {

    /**
     * 防重放服务
     *
     * @param handler
     * @param request
     * @param context
     */
    void tokenService(Object handler, HttpServletRequest request, Context context);

    /**
     * 判断 token 是否有效
     *
     * @param request
     * @return true:有效; false:无效
     */
    boolean verifyToken(HttpServletRequest request);

    /**
     * TOKEN 生成
     *
     * @param requestUri
     * @return 生成的token
     */
    String genToken(String requestUri) throws NoSuchAlgorithmException;

}
