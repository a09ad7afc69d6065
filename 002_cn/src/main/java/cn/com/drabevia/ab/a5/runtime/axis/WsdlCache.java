package cn.com.drabevia.ab.a5.runtime.axis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

/** WSDL definitions read with WSDL4J, kept by URL for the life of the application. */
public class WsdlCache {

	private static final Map<String, Definition> DEFINITIONS = new ConcurrentHashMap<String, Definition>();

	public Definition getDefinition(String url) throws WSDLException {
		Definition def = DEFINITIONS.get(url);
		if (def == null) {
			WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
			reader.setFeature("javax.wsdl.verbose", false);
			def = reader.readWSDL(url);
			DEFINITIONS.put(url, def);
		}
		return def;
	}
}
