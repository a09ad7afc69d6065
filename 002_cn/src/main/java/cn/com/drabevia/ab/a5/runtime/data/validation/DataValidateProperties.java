/*
 * Binds settings under agree.runtime.data-validate: whether data validation is on, its type and a
 * debug value, reloadable through the Spring Cloud refresh scope.
 */
package cn.com.drabevia.ab.a5.runtime.data.validation;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Configuration;

@RefreshScope
@Configuration
@ConfigurationProperties(prefix = "agree.runtime.data-validate")
public class DataValidateProperties {

	/**
	 * 是否启用数据校验，默认不启用
	 */
	private boolean enabled = false;

	/**
	 * Compared by isRandomMD5 against the TypeEnum constants.
	 */
	private String type;
	
	private String debugValue;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDebugValue(String debugValue) {
		this.debugValue = debugValue;
	}

	public String getDebugValue() {
		return debugValue;
	}
	
	public boolean isRandomMD5() {
		// Calling equals on the constant makes a null type give false instead of throwing.
		return TypeEnum.random_md5.equals(type);
	}
	
	public static final class TypeEnum {
		/**
		 * 随机数加报文生成md5摘要
		 */
		public static final String random_md5 = "random-md5";
	}

}
