/*
 * Builds one comma-separated string of request header names by reading, through reflection, the
 * values of this class's own static constant fields, skipping four bookkeeping fields by name. The
 * constructor runs the build once, and allowHeaders returns the stored result.
 */
package cn.com.drabevia.ab.a5.runtime.filter;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 构造允许的请求头的构造器<br>
 */
public class AllowHeadersBuilder {
	
	private static final Log logger = LogFactory.getLog(AllowHeadersBuilder.class);
	private static final String SEPARATOR = ",";
	/**
	 * Counts the header fields visited during one build and is set back to 0 when build finishes.
	 */
	private static int index = 0;
	
	private String allowHeaders;
	
	public AllowHeadersBuilder() {
		allowHeaders = build();
	}
	

	/** 空间允许存在的请求头的名字。 */
	private static final String ACCESS_CONTROL_ALLOW_ORIGIN = "Access-Control-Allow-Origin";
	private static final String ACCESS_CONTROL_ALLOW_METHORDS = "Access-Control-Allow-Methods";
	private static final String CONTENT_TYPE = "Content-Type";
	private static final String AMEBA_CLOUD_RANDOM_NUMBER = "X-AmebaCloud-RandomNumber";
	private static final String AMEBA_CLOUD_TOKEN = "X-AmebaCloud-Token";
	private static final String AMEBA_CLOUD_VERIFYTIME = "X-AmebaCloud-VerifyTime";
	private static final String CONSUMER_ID =  "ConsumerId";
	private static final String CONSUMER_IP = "ConsumerIP";
	private static final String USER_NUM = "UserNum";
	private static final String BRANCH_NUM = "BranchNum";
	private static final String LEGAL_NUM = "LegalNum";
	private static final String CONSUMER_SEQ_NO = "ConsumerSeqNo";
	/**
	 * The warning is suppressed because nothing reads the field directly, yet build still picks it
	 * up by reflection, so its value becomes one of the header names.
	 */
	@SuppressWarnings("unused")
	private static final String RESERVE = "Reserve";
	
	/**
	 * 构造允许的请求头。该方法使用了反射机制，除被忽略的属性外，所有的静态常量属性的值就是请求头名字，
	 * 一旦有新的需要添加到该方法中，只需要添加一个常量属性就可以了，不需要改动该方法。
	 *
	 * @return 允许的请求头
	 */
	private synchronized String build() {
		
		StringBuilder sb = new StringBuilder();
		Field[] fields = AllowHeadersBuilder.class.getDeclaredFields();
		List<Field> fieldList = Arrays.asList(fields);
		// The 4 is the number of names isIgnore skips, so caredSize is the count of header
		// constants. The field that brings index up to it is appended without a trailing comma,
		// and adding an ignored field means changing both places.
		int caredSize = fieldList.size() - 4;
		fieldList.forEach(field -> {
			if (isIgnore(field)) {
				return;
			}
			try {
				index++;
				field.setAccessible(true);
				Object f = null;
				f = field.get(null);
				if (index == caredSize) {
					sb.append(f);
				} else {
					sb.append(f).append(SEPARATOR);
				}
			} catch (IllegalArgumentException | IllegalAccessException e) {
				logger.error("构造允许的请求头失败!" + e.getMessage(), e);
				throw new IllegalStateException(e.getMessage(), e);
			}
		});
		// Resetting lets the next build count from 1 again.
		index = 0;
		return sb.toString();
	}
	
	private boolean isIgnore(Field field) {
		
		String fieldName = field.getName();
		return  "index".equals(fieldName)
				|| "SEPARATOR".equals(fieldName)
			    || "logger".equals(fieldName)
			    || "allowHeaders".equals(fieldName);
	}
	
	public String allowHeaders() {
		return this.allowHeaders;
	}
}
