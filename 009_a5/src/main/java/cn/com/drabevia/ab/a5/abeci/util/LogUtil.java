/*
 * Writes each leaf of a nested Map/List structure as one log line of the form "info @ path=value".
 * logmap walks maps by key and lists by index, building dotted paths with [i] for list positions.
 * It turns byte arrays into hex tables via StringTool and masks values whose key
 * BaseAnalyzer.isPwd accepts, while log maps the numeric level to the matching logger call.
 */
package cn.com.drabevia.ab.a5.abeci.util;

import cn.com.drabevia.ab.a5.abeci.out.analyzer.BaseAnalyzer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 日志工具类
 */
public class LogUtil {
	private static final Log logger = LogFactory.getLog(LogUtil.class);

	// 1=debug, 2=info, 3=warn, 4=error, 5=fatal
	private static void log(int debug, String content) {
		// Levels outside 1 to 5 match no case, so the line is dropped silently.
		switch (debug) {
		case 1:
			logger.debug(content);
			break;
		case 2:
			logger.info(content);
			break;
		case 3:
			logger.warn(content);
			break;
		case 4:
			logger.error(content);
			break;
		case 5:
			logger.fatal(content);
			break;
		}
	}

	/**
	 * 错误，打印上下文
	 * 
	 * @param context
	 */
	public static void logContext(Map context) {
		try {
			// The top-level error-info entry is taken out for the dump and put back afterwards, so
			// it is left out of the output but the caller's map still holds it.
			Object o = context.remove("G_ERROR_INFO");
			logmap(context,"",logger, 4, "上下文");

			if (o != null) {
				logger.error("上下文 @ G_ERROR_INFO,异常信息忽略");
				context.put("G_ERROR_INFO", o);
			}
		} catch (Throwable e) {
			logger.error("日志记录异常:" + e.getMessage());
		}
	}

	/**
	 * 打印上下文
	 * 
	 * @param context
	 * @param logger
	 * @param debug
	 * @param info
	 */
	public static void logContext(Map context, Log logger, int debug,
			String info) {
		logmap(context, "", logger, debug, info);
	}

	public static void logInfo(String[] message) {
		// The pieces are concatenated with no separator, and only when info logging is enabled.
		if (!logger.isInfoEnabled()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < message.length; i++) {
			sb.append(message[i]);
		}
		logger.info(sb.toString());
	}

	private static void logmap(Object map, String path, Log logger, int debug,
			String info) {
		// Child calls pass path + "." + key, so from the empty top-level path the child path
		// starts with a dot. Stripping it gives "ccc", not ".ccc", and its entry prints as "上下文 @
		// ccc.rrr=rrr".
		if (path.length() > 0 && path.charAt(0) == '.') {
			path = path.substring(1);
		}
		if (map instanceof Map) {
			Map m = (Map) map;
			// 防止循环调用
			map.hashCode();

			// The hashCode call above recurses through nested maps, so a map containing itself
			// throws there before this loop can recurse without end.
			Iterator iter = m.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry element = (Map.Entry) iter.next();
				if (element.getValue() instanceof Map) {
					logmap(element.getValue(), path + "." + element.getKey(),
							logger, debug, info);
					continue;
				}
				if (element.getValue() instanceof List) {
					logmap(element.getValue(), path + "." + element.getKey(),
							logger, debug, info);
					continue;
				}
				Object o = element.getValue();
				String sv = null;
				if (o instanceof byte[]) {
					sv = StringTool.toHexTable((byte[]) o);
				} else
					sv = StringTool.getString(element.getValue());

				// Password keys print as asterisks, one per character of the StringTool string
				// form, so "1234" becomes "****". The hex table is not used for them.
				String sValue = BaseAnalyzer.isPwd(
						(String) element.getKey()) ? pwd(
						(String) element.getKey(), StringTool
								.getString(element.getValue())) : sv;

				StringBuffer buffer = new StringBuffer();
				buffer.append(info);
				buffer.append(" @ ");
				if (path.length() != 0) {
					buffer.append(path);
					buffer.append('.');
				}
				buffer.append(element.getKey());
				buffer.append('=');
				buffer.append(sValue);
				log(debug, buffer.toString());
			}
		} else if (map instanceof List) {
			List list = (List)map;
			for (int i = 0; i < list.size(); i++) {
				// Each element gets path + "[i]", so a list of maps at key ddd prints lines such
				// as "ddd[0].rrr=rrr".
				logmap(list.get(i), path + "[" + i + "]", logger, debug, info);
			}
		} else {
			StringBuffer buffer = new StringBuffer();
			buffer.append(info);
			buffer.append(" @ ");
			buffer.append(path);
			buffer.append('=');
			buffer.append(StringTool.getString(map));
			log(debug, buffer.toString());
		}
	}

	public static void main(String[] args) {
		Map context = new HashMap();
		context.put("aaa", "aaa");
		context.put("bbb", "bbb");
		Map subContext = new HashMap();
		subContext.put("rrr", "rrr");
		subContext.put("sss", "sss");
		context.put("ccc", subContext);
		List list = new ArrayList();
		list.add(subContext);
		list.add(subContext);
		context.put("ddd", list);
		context.put("eee", "eee".getBytes());
		context.put("password", "12345678".getBytes());
		subContext.put("sub", subContext);

		logContext(context);
	}

	private static String pwd(String sName, String sValue) {
		if (BaseAnalyzer.isPwd(sName)) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < sValue.length(); i++) {
				sb.append('*');
			}
			return sb.toString();
		} else {
			return sValue;
		}
	}
}
