/*
 * Reads the redis and token settings from the environment through @Value placeholders with
 * defaults. RefreshScope makes a context refresh rebuild the bean, so the getters return the
 * updated values.
 */
package cn.com.drabevia.ab.a5.runtime.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Configuration;

@RefreshScope
@Configuration
public class TokenProperties {

    /**
     * enable-redis defaults to true and enable-token defaults to false when the properties are
     * absent.
     */
    @Value("${agree.redis.enable-redis:true}")
    private boolean enableRedis;

    @Value("${agree.token.enable-token:false}")
    private boolean enableToken;

    /**
     * The defaults are 120000 for verify-time and 600 for effective-time; the units are not stated
     * here.
     */
    @Value("${agree.token.verify-time:120000}")
    private long verifyTime;

    @Value("${agree.token.effective-time:600}")
    private int effectiveTime;

    /**
     * The placeholder has no default after a colon, so agree.token.apply-token-csd-path must
     * resolve or creation of this bean fails.
     */
    @Value("${agree.token.apply-token-csd-path}")
    private String applyTokenCsdPath;

    public boolean isEnableRedis() {
        return enableRedis;
    }

    public boolean isEnableToken() {
        return enableToken;
    }

    public long getVerifyTime() {
        return verifyTime;
    }

    public int getEffectiveTime() {
        return effectiveTime;
    }

    public String getApplyTokenCsdPath() {
        return applyTokenCsdPath;
    }

}
