/*
 * Answers a command with properties of the system's printers, read by reflection from each Java
 * print service object. When the isGetDefaultProperty parameter is exactly "true", only the
 * default service is examined. Otherwise every service able to print a Printable is examined. For
 * each service, the fields declared by its concrete class are read, and the values that
 * getBaseTypeData accepts are copied into a map keyed by field name. The list of maps is returned
 * under "reslist" in a success result.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.device;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

public class GetWindowPrintProperty implements ICommandHandler{

	public void handleCommand(Command command, Callback<CommandResult> callback)
			throws Exception {
		String isGetDefaultProperty = command.stringParameter("isGetDefaultProperty");

		LinkedList<Map<String, Object>> reslist = new LinkedList<Map<String, Object>>();
		PrintService[] allprintService = null;
		// 获取默认打印机
		if ("true".equals(isGetDefaultProperty)) {
			PrintService defaultPrintService = PrintServiceLookup.lookupDefaultPrintService();
			// lookupDefaultPrintService returns null when there is no default printer, so null
			// becomes an empty array; the loop then runs zero times and the result carries an
			// empty list instead of failing.
			allprintService = defaultPrintService == null ? new PrintService[0]
					: new PrintService[] { defaultPrintService };
		}else{
			// 获取所有打印机
			DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
			PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
			allprintService = PrintServiceLookup.lookupPrintServices(flavor, pras);
		}

		for (int i = 0; i < allprintService.length; i++) {
			Map<String, Object> properymap = new HashMap<String, Object>();
			PrintService ps = allprintService[i];
			allprintService[i].getAttributes();

			Class<?> clazz = ps.getClass();

			// getDeclaredFields returns only fields declared by the service's own class, not
			// inherited ones, so services of different classes can produce maps with different
			// keys.
			Field[] declaredFields = clazz.getDeclaredFields();
			// Private fields must be made accessible first; otherwise f.get throws
			// IllegalAccessException, which escapes handleCommand.
			Field.setAccessible(declaredFields, true);

			for (Field f : declaredFields) {
				Object obj = f.get(ps);
				boolean isBgetBaseTypeData = getBaseTypeData(obj);
				if (isBgetBaseTypeData) {
					properymap.put(f.getName(), obj);
				}
			}
			reslist.add(properymap);
		}

		CommandResult result = new CommandResult("success");

		result.addMore("reslist", reslist);

		callback.call(result);

	}
	
	/**
	 * 判断是否是基本类型
	 */
	public boolean getBaseTypeData(Object obj){
		// Null field values are rejected, so fields holding null never appear in the map.
		if(obj == null){
			return false;
		}
		Class<?> paramType = obj.getClass();
		// The runtime class is compared by identity against the listed classes, so only a value
		// whose class is exactly one of them is accepted.
		if(Boolean.class == paramType || boolean.class==paramType ||  Integer.class == paramType || Map.class == paramType ||
			int.class == paramType || Long.class == paramType || double.class == paramType ||  long.class==paramType ||  
			List.class == paramType || String.class == paramType){
				return true;
		}
		return false;
	}
}
