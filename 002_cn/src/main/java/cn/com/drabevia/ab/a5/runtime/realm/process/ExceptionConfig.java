/*
 * Spring configuration bound to properties under the prefix exception that rebuilds the shared
 * ExceptionManager registry once binding ends. init first passes a non-empty language to the
 * manager, then clears it. It then registers the built-in groups U, P, C and D, and finally the
 * user entries from define and mapping, so a user entry under the same name replaces a built-in
 * one. Built-ins registered by class also join the manager's supertype lookup. Those registered by
 * a string use the code itself as the name and hold %s format templates.
 */
package cn.com.drabevia.ab.a5.runtime.realm.process;

import cn.com.drabevia.ab.a5.runtime.constants.exception.CExceptionConstants;
import cn.com.drabevia.ab.a5.runtime.constants.exception.PExceptionConstants;
import cn.com.drabevia.ab.a5.runtime.realm.process.entity.DefinitionEntity;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import javax.annotation.PostConstruct;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.dom4j.DocumentException;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.xml.sax.SAXException;

@Configuration
@ConfigurationProperties(prefix = "exception")
public class ExceptionConfig implements CExceptionConstants , PExceptionConstants {
	private String language;
	/**
	 * Each element is registered by its class name, code and default message; both lists start
	 * empty, so init works when no properties are bound.
	 */
	private List<DefinitionEntity> define;
	private List<Map<String,String>> mapping;
	private ExceptionManager manager;
	
	public ExceptionConfig() {
		define = new ArrayList<>();
		mapping = new ArrayList<>();
		manager = ExceptionManager.getInstance();
	}
	
	@PostConstruct
	public void init() {
		// An empty language leaves the manager's earlier language in place, since the manager is a
		// process-wide singleton.
		if(!CommonUtils.isEmpty(language)) {
			manager.setLang(language);
		}
		// Clearing after setLang still works, because register stamps each new entry with the
		// manager's current language.
		manager.clear();
		registerU();
		registerP();
		registerC();
		registerD();
		
		registerUserDefine();
	}
	
	private void registerUserDefine() {
		define.stream()
			.forEach(entry -> manager.register(entry.getClassName(), entry.getCode(), entry.getDefaultMessage()));		
		
		mapping.stream()
			.forEach(map -> {
				String code = map.get("code");
				if(CommonUtils.isEmpty(code)) {
					return;
				}

				String defaultMessage = map.get("defaultMessage");
				ExceptionEntry exceptionEntry;
				// A known code reuses the entry registered for it and ignores defaultMessage; an
				// unknown code is registered with the code as its name. Example: {code: U00001,
				// en: ...} finds java.lang.NullPointerException and adds an en message to its
				// entry.
				String name = manager.getNameByCode(code);
				if(name == null) {
					exceptionEntry = manager.register(code, code, defaultMessage);
				} else {
					exceptionEntry = manager.getEntry(name);
				}
				
				// every remaining key is a language mapped to its message
				map.entrySet().stream()
					.filter(entry -> {
						if("code".equals(entry.getKey()) || "defaultMessage".equals(entry.getKey())) {
							 return false;
						}
						return true;
					})
					.forEach(entry -> {
						exceptionEntry.put(entry.getKey(), entry.getValue());
					});
			});
	}
	
	
	private void registerU() {
		manager.register(NullPointerException.class, "U00001", "输入数据为空");
		manager.register(ClassCastException.class, "U00002", "类型转换失败");
		manager.register(NumberFormatException.class, "U00003", "字符串转换数值类型失败，转换异常");
		manager.register(UnsupportedEncodingException.class, "U00004", "不存在该编码集");
		manager.register(IllegalArgumentException.class, "U00005", "参数不合法");
		manager.register(IllegalAccessException.class, "U00006", "输入不合法");
		manager.register(IllegalStateException.class, "U00007", "状态非法");
		manager.register(PatternSyntaxException.class, "U00008", "表达式语法错误");
	}
	
	private void registerP() {
		// These are keyed by the code instead of a class name, so they are found by name, as
		// ExceptionUtils.packToProcess does, with one argument per %s.
		manager.register("PE0001", "PE0001", "%s节点不存在");
		manager.register("PE0002", "PE0002", "%s开始节点未连接");
		manager.register("PE0003", "PE0003", "%s的%s节点出口连接");
		manager.register("P99999", "P99999", "未知异常");
		manager.register(FileNotFoundException.class,"P00001","文件不存在");
		// Lookups pick the most specific registered supertype, so java.io.EOFException gets P00002
		// while FileNotFoundException keeps P00001.
		manager.register(IOException.class,"P00002","I/O流异常");
		manager.register(ParseException.class,"P00100","解析异常");
		manager.register(SAXException.class,"P00101","解析xml异常");
		manager.register(ParserConfigurationException.class,"P00102","解析异常");
		manager.register(TransformerException.class,"P00103","解析异常");
		manager.register(XPathExpressionException.class,"P00104","xpath表达式解析异常");
		manager.register(TransformerConfigurationException.class,"P00105","解析异常");
		manager.register(DocumentException.class,"P00106","解析xml异常");
		manager.register(NoSuchAlgorithmException.class,"P00201","算法不存在");
		manager.register(NoSuchMethodException.class,"P00202","方法不存在");
		manager.register(InterruptedException.class,"P00301","线程中断");
		// Catch-all for unchecked exceptions not registered themselves: ArithmeticException, for
		// example, resolves to this P00302 entry.
		manager.register(RuntimeException.class,"P00302","其他异常");
	}
	
	
	private void registerC() {
		manager.register("CH0001", "CH0001", "调用%s异常");
	}
	
	private void registerD() {
		manager.register(SQLException.class,"D00000","SQL执行异常");
	}


	public void setLanguage(String language) {
		this.language = language;
	}


	public String getLanguage() {
		return language;
	}

	public void setDefine(List<DefinitionEntity> define) {
		this.define = define;
	}

	public List<DefinitionEntity> getDefine() {
		return define;
	}

	public void setMapping(List<Map<String, String>> mapping) {
		this.mapping = mapping;
	}

	public List<Map<String, String>> getMapping() {
		return mapping;
	}
	
	
}
