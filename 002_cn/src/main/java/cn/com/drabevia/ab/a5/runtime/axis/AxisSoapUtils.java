/*
 * Static helpers for a WSDL-driven SOAP client: reading WSDL definitions, finding a port, a
 * SOAP-bound operation, its soapAction and its SOAP version URI, turning request maps into header
 * and body elements, and turning a reply element back into nested maps. Packing works on an
 * envelope that already declares the prefixes soap, s and d; packReqHeader, packReqBody and
 * packMap look these up by prefix and hand nested maps to packMap recursively. Simple values
 * become text, text starting with [CDATA] becomes a CDATA section, arrays repeat the element once
 * per item, and other objects go through Axis2 bean serialization in castComplexToOMElment.
 * parseElement reverses this and gathers repeated names into lists.
 */
package cn.com.drabevia.ab.a5.runtime.axis;

import java.beans.Introspector;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Operation;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.OMNode;
import org.apache.axiom.om.OMXMLBuilderFactory;
import org.apache.axiom.om.OMXMLParserWrapper;
import org.apache.axiom.soap.SOAPBody;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axiom.soap.SOAPHeader;
import org.apache.axis2.AxisFault;
import org.apache.axis2.databinding.typemapping.SimpleTypeMapper;
import org.apache.axis2.databinding.utils.BeanUtil;
import org.apache.axis2.util.StreamWrapper;

public class AxisSoapUtils {

  /**
   * Map key under which getSoapOperation stores the QName of the matched binding's port type.
   */
  public static final String QNAME_KEY = "WS.opration.QName";

  /**
   * Map key under which getSoapOperation stores the matched BindingOperation itself.
   */
  public static final String OPRATION_KEY = "WS.opration.Opration";

  /**
   * SoapUtils:getDefinition. <br/>
   *
   * @param url
   * @return
   * @throws WSDLException
   */
  public static Definition getDefinition(String url) throws WSDLException {
    WsdlCache cache = new WsdlCache();
    return cache.getDefinition(url);
  }

  /**
   * SoapUtils:getPort. <br/>
   *
   * @param def
   * @param serviceName
   * @return
   */
  public static String getPort(Definition def, QName serviceName) {
    // Returns the key of the last port the loop visits, so for a service with several ports the
    // result follows the map's iteration order; a service with no ports gives the empty string.
    String port = "";
    Service service = def.getService(serviceName);
    Map sMap = service.getPorts();
    Iterator it = sMap.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      port = (String) entry.getKey();
    }
    return port;
  }

  /**
   * SoapUtils:getSoapOpration. <br/>
   *
   * @param def
   * @param method
   * @return
   */
  public static Map<String, Object> getSoapOperation(Definition def, String method) {
    if (def == null) {
      return null;
    }
    // Searches every binding for the first operation with this name that carries a SOAP 1.1 or 1.2
    // operation extension; an operation with the same name but no such extension is skipped, and
    // the search goes on to other bindings.
    Map<Object, Binding> allBindings = def.getAllBindings();
    for (Map.Entry<Object, Binding> entry : allBindings.entrySet()) {
      Binding binds = entry.getValue();
      List<BindingOperation> operations = binds.getBindingOperations();
      for (BindingOperation operation : operations) {
        if (method.equals(operation.getName())) {
          List<ExtensibilityElement> extensibilityElements = operation.getExtensibilityElements();
          if (extensibilityElements == null || !(extensibilityElements.size() > 0)) {
            continue;
          }
          for (ExtensibilityElement elem : extensibilityElements) {
            // SOAP 1.2 或 SOAP 1.1
            if (SOAP12Operation.class.isInstance(elem) || SOAPOperation.class.isInstance(elem)) {
              // The result holds the port type QName under QNAME_KEY and the BindingOperation
              // under OPRATION_KEY; null means there was no definition or no SOAP-bound match.
              Map<String, Object> retOpt = new HashMap<String, Object>();
              QName qName = binds.getPortType().getQName();
              retOpt.put(QNAME_KEY, qName);
              retOpt.put(OPRATION_KEY, operation);
              return retOpt;
            }
          }
        }
      }
    }
    return null;
  }


  /**
   * SoapUtils:getSoapActionURI. <br/>
   *
   * @param operation
   * @return
   */
  public static String getSoapActionURI(BindingOperation operation) {
    // Returns the first non-empty soapAction among the SOAP 1.2 and 1.1 extensions, in list order,
    // so an empty action on one extension lets a later one supply the value; if none has one, the
    // result is the empty string.
    if (operation == null) {
      return "";
    }
    List<ExtensibilityElement> extensibilityElements = operation.getExtensibilityElements();
    if (extensibilityElements == null || !(extensibilityElements.size() > 0)) {
      return "";
    }
    for (ExtensibilityElement elem : extensibilityElements) {
      // SOAP 1.2
      if (SOAP12Operation.class.isInstance(elem)) {
        SOAP12Operation soap12Elem = (SOAP12Operation) elem;
        String url = soap12Elem.getSoapActionURI();
        if (url != null && url.length() > 0) {
          return url;
        }
      } else if (SOAPOperation.class.isInstance(elem)) {// SOAP 1.1
        SOAPOperation soapElem = (SOAPOperation) elem;
        String url = soapElem.getSoapActionURI();
        if (url != null && url.length() > 0) {
          return url;
        }
      }
    }
    return "";
  }

  /**
   * SoapUtils:getSoapVersion. <br/>
   *
   * @param operation
   * @return
   */
  public static String getSoapVersionURI(BindingOperation operation) {
    // A null operation, or one without extensions, falls back to the SOAP 1.1 envelope namespace.
    if (operation == null) {
      return "http://schemas.xmlsoap.org/soap/envelope/";
    }
    List<ExtensibilityElement> extensibilityElements = operation.getExtensibilityElements();
    if (extensibilityElements == null || !(extensibilityElements.size() > 0)) {
      return "http://schemas.xmlsoap.org/soap/envelope/";
    }
    // The first SOAP extension in the list decides: a SOAP 1.2 operation gives the SOAP 1.2
    // namespace and a 1.1 operation the 1.1 namespace; other extension types are passed over.
    for (ExtensibilityElement elem : extensibilityElements) {
      // SOAP 1.2
      if (SOAP12Operation.class.isInstance(elem)) {
        return "http://www.w3.org/2003/05/soap-envelope";
      } else if (SOAPOperation.class.isInstance(elem)) {// SOAP 1.1
        return "http://schemas.xmlsoap.org/soap/envelope/";
      }
    }
    return "http://schemas.xmlsoap.org/soap/envelope/";
  }

  /**
   * 将复杂类型对象转换为OMElement。 <br/>
   *
   * @param complexTypeObject
   * @return
   */
  public static OMElement castComplexToOMElment(Object complexTypeObject) {
    if (complexTypeObject == null) {
      return null;
    }
    // BeanUtil streams the bean as XML events, and the StAX builder turns that stream into an
    // element tree; callers rename the resulting element to their map key with setLocalName.
    XMLStreamReader reader = BeanUtil.getPullParser(complexTypeObject);
    StreamWrapper parser = new StreamWrapper(reader);
    OMXMLParserWrapper stAXOMBuilder =
        OMXMLBuilderFactory.createStAXOMBuilder(OMAbstractFactory.getOMFactory(), parser);
    return stAXOMBuilder.getDocumentElement();
  }


  /**
   * SoapUtils:xmlToBean. <br/>
   *
   * @param ome
   * @param srcType
   * @return
   */
  public static Object xmlToBean(OMElement ome, Class<?> srcType) {
    try {
      XmlRootElement annotation = srcType.getAnnotation(XmlRootElement.class);
      String localName = srcType.getSimpleName();
      // An @XmlRootElement with no name gives JAXB's "##default" marker, so the element is then
      // renamed to the decapitalized class name that JAXB derives.
      if (annotation != null) {
        localName = "##default".equals(annotation.name())
            ? Introspector.decapitalize(localName) : annotation.name();
      }
      // The rename changes the passed element in place, so the caller's tree also sees the new
      // name.
      ome.setLocalName(localName);
      JAXBContext context = JAXBContext.newInstance(srcType);
      Unmarshaller unmarshaller = context.createUnmarshaller();
      // The element is serialized to text and re-read as UTF-8 bytes, so JAXB parses it as a
      // standalone document.
      byte[] buf = ome.toString().getBytes(StandardCharsets.UTF_8);
      return unmarshaller.unmarshal(new ByteArrayInputStream(buf, 0, buf.length));
    } catch (JAXBException e) {
      // Any JAXB failure is printed and turned into null, so callers must check for null.
      e.printStackTrace();
      return null;
    }
  }

  /**
   * 组装请求头。 <br/>
   *
   * @param envelope soap 根元素
   * @param headMap
   * @return
   * @throws AxisFault
   */
  public static SOAPHeader packReqHeader(SOAPEnvelope envelope, Map<String, Object> headMap)
      throws AxisFault {
    // The namespaces are taken from the envelope's declarations by prefix; if the envelope lacks
    // the s or d prefix, that variable stays null.
    SOAPFactory fac = OMAbstractFactory.getSOAP11Factory();
    SOAPHeader header = fac.createSOAPHeader();
    Iterator<OMNamespace> it = envelope.getAllDeclaredNamespaces();
    OMNamespace soapNamesapce = null;
    OMNamespace sNamespace = null;
    OMNamespace dNamespace = null;

    while (it.hasNext()) {
      OMNamespace nm = it.next();
      if (nm.getPrefix().equals("soap")) {
        soapNamesapce = nm;
      } else if (nm.getPrefix().equals("s")) {
        sNamespace = nm;
      } else if (nm.getPrefix().equals("d")) {
        dNamespace = nm;
      }
    }
    header.setNamespace(soapNamesapce);

    // Every header entry goes under a single ReqHeader element in the s namespace, while each
    // entry's own element uses the d namespace.
    OMElement reqHeader = fac.createOMElement("ReqHeader", sNamespace);
    header.addChild(reqHeader);

    Iterator<Entry<String, Object>> iterator = headMap.entrySet().iterator();
    while (iterator.hasNext()) {
      Entry<String, Object> entry = iterator.next();
      String key = entry.getKey();
      Object value = entry.getValue();
      OMElement paramElement = null;
      // A null value still produces an element, just an empty one, so the key always appears in
      // the header.
      if (value == null) {//判断是否是空元素
        paramElement = fac.createOMElement(key, dNamespace);
      } else if (SimpleTypeMapper.isSimpleType(value)) {//判断是否是基本类型
        paramElement = fac.createOMElement(key, dNamespace);
        String valueText = SimpleTypeMapper.getStringValue(value);
        //判断是否是CDATA
        if (valueText.startsWith("[CDATA]")) {
          valueText = valueText.substring(7);
          fac.createOMText(paramElement, valueText, OMNode.CDATA_SECTION_NODE);
        } else {
          fac.createOMText(paramElement, valueText);
        }
      } else if (Map.class.isInstance(value)) {//判断是否是Map
        paramElement = fac.createOMElement(key, dNamespace);
        packMap(envelope, paramElement, (Map) value);
      } else if (value.getClass().isArray()) {
        Class<?> componentType = value.getClass().getComponentType();
        int length = Array.getLength(value);
        for (int i = 0; i < length; i++) {
          if (SimpleTypeMapper.isSimpleType(componentType)) {
            paramElement = fac.createOMElement(key, dNamespace);
            String valueText = SimpleTypeMapper.getStringValue(Array.get(value, i));
            //判断是否是CDATA
            if (valueText.startsWith("[CDATA]")) {
              valueText = valueText.substring(7);
              fac.createOMText(paramElement, valueText, OMElement.CDATA_SECTION_NODE);
            } else {
              fac.createOMText(paramElement, valueText);
            }
          } else {//复杂数据类型数组
            paramElement = castComplexToOMElment(Array.get(value, i));
            paramElement.setLocalName(key);
            paramElement.declareNamespace(dNamespace);
          }
          reqHeader.addChild(paramElement);
        }
        // The continue skips the addChild below, because every item was already added inside the
        // loop; an empty array adds nothing.
        continue;
      } else {
        // Any other object is bean-serialized, renamed to the key, and gets the d namespace
        // declared on it.
        paramElement = castComplexToOMElment(value);
        if (paramElement == null) {
          throw new AxisFault("参数：" + key + "的值无法被序列化,类型是" + value.getClass().getName());
        }
        paramElement.setLocalName(key);
        paramElement.declareNamespace(dNamespace);
      }
      reqHeader.addChild(paramElement);
    }

    return header;
  }

  /**
   * 组装请求体。 <br/>
   *
   * @param envelope soap 根元素
   * @param bodyMap
   * @return
   * @throws AxisFault
   */
  public static SOAPBody packReqBody(SOAPEnvelope envelope, Map<String, Object> bodyMap)
      throws AxisFault {
    SOAPFactory fac = OMAbstractFactory.getSOAP11Factory();
    SOAPBody body = fac.createSOAPBody();
    Iterator<OMNamespace> it = envelope.getAllDeclaredNamespaces();
    OMNamespace soapNamesapce = null;
    OMNamespace sNamespace = null;
    while (it.hasNext()) {
      OMNamespace nm = it.next();
      if (nm.getPrefix().equals("soap")) {
        soapNamesapce = nm;
      } else if (nm.getPrefix().equals("s")) {
        sNamespace = nm;
      }
    }
    // The body element takes the soap prefix, and each entry is added directly under it in the s
    // namespace.
    body.setNamespace(soapNamesapce);

    // The branches follow packReqHeader, except that arrays are tested before maps and the
    // elements use s instead of d.
    Iterator<Entry<String, Object>> iterator = bodyMap.entrySet().iterator();
    while (iterator.hasNext()) {
      Entry<String, Object> entry = iterator.next();
      String key = entry.getKey();
      Object value = entry.getValue();
      OMElement paramElement = null;
      if (value == null) {//判断是否是空元素
        paramElement = fac.createOMElement(key, sNamespace);
      } else if (SimpleTypeMapper.isSimpleType(value)) {//判断是否是基本类型
        paramElement = fac.createOMElement(key, sNamespace);
        String valueText = SimpleTypeMapper.getStringValue(value);
        //判断是否是CDATA
        if (valueText.startsWith("[CDATA]")) {
          valueText = valueText.substring(7);
          fac.createOMText(paramElement, valueText, OMNode.CDATA_SECTION_NODE);
        } else {
          fac.createOMText(paramElement, valueText);
        }
      } else if (value.getClass().isArray()) {
        Class<?> componentType = value.getClass().getComponentType();
        int length = Array.getLength(value);
        for (int i = 0; i < length; i++) {
          if (SimpleTypeMapper.isSimpleType(componentType)) {
            paramElement = fac.createOMElement(key, sNamespace);
            String valueText = SimpleTypeMapper.getStringValue(Array.get(value, i));
            //判断是否是CDATA
            if (valueText.startsWith("[CDATA]")) {
              valueText = valueText.substring(7);
              fac.createOMText(paramElement, valueText, OMElement.CDATA_SECTION_NODE);
            } else {
              fac.createOMText(paramElement, valueText);
            }
          } else {
            paramElement = castComplexToOMElment(Array.get(value, i));
            paramElement.setLocalName(key);
            paramElement.declareNamespace(sNamespace);
          }
          body.addChild(paramElement);
        }
        // Skips the addChild below because every item was already added in the loop; an empty
        // array adds no element.
        continue;
      } else if (Map.class.isInstance(value)) {//判断是否是Map
        paramElement = fac.createOMElement(key, sNamespace);
        packMap(envelope, paramElement, (Map) value);
      } else {
        // Objects that are not simple, arrays or maps are bean-serialized; the resulting element
        // is renamed to the key and gets the s namespace declared on it.
        paramElement = castComplexToOMElment(value);
        if (paramElement == null) {
          throw new AxisFault("参数：" + key + "的值无法被序列化,类型是" + value.getClass().getName());
        }
        paramElement.setLocalName(key);
        paramElement.declareNamespace(sNamespace);
      }
      body.addChild(paramElement);
    }

    return body;
  }

  /**
   * 将Map组装为子元素。 <br/>
   *
   * @param envelope
   * @param parentElement
   * @param data
   */
  public static void packMap(SOAPEnvelope envelope, OMElement parentElement,
      Map<String, Object> data) {
    // Writes each entry as a child of parentElement in the s namespace: nested maps recurse,
    // arrays repeat the key once per item, simple values become text and lists add one element per
    // Map item.
    SOAPFactory fac = OMAbstractFactory.getSOAP11Factory();
    Iterator<Entry<String, Object>> iterator = data.entrySet().iterator();
    while (iterator.hasNext()) {
      Entry<String, Object> entry = iterator.next();
      String key = entry.getKey();
      Object value = entry.getValue();
      // The s namespace is looked up again from the envelope for every entry, so this method
      // depends on the envelope's declarations and not on parentElement's namespace.
      Iterator<OMNamespace> it = envelope.getAllDeclaredNamespaces();
      OMNamespace sNamespace = null;
      while (it.hasNext()) {
        OMNamespace nm = it.next();
        if (nm.getPrefix().equals("s")) {
          sNamespace = nm;
        }
      }
      //判断是否是Map
      if (Map.class.isInstance(value)) {
        //map 是子对象
        OMElement field = fac.createOMElement(key, sNamespace);
        // The nested element is filled before it is attached, so deeper levels are complete when
        // the field joins the parent.
        packMap(envelope, field, (Map) value);
        parentElement.addChild(field);
      } else if (value != null && value.getClass().isArray()) {
        Class<?> componentType = value.getClass().getComponentType();
        int length = Array.getLength(value);
        for (int i = 0; i < length; i++) {
          OMElement field;
          if (SimpleTypeMapper.isSimpleType(componentType)) {
            // Array items are tested against the component type, like in the header and body
            // packers, and [CDATA] text gets the same prefix stripping.
            String valueText = SimpleTypeMapper.getStringValue(Array.get(value, i));
            field = fac.createOMElement(key, sNamespace);
            //判断是否是CDATA
            if (valueText.startsWith("[CDATA]")) {
              valueText = valueText.substring(7);
              fac.createOMText(field, valueText, OMElement.CDATA_SECTION_NODE);
            } else {
              fac.createOMText(field, valueText);
            }
          } else {
            field = castComplexToOMElment(Array.get(value, i));
            field.setLocalName(key);
            field.declareNamespace(sNamespace);
          }
          parentElement.addChild(field);
        }
      } else {
        if (SimpleTypeMapper.isSimpleType(value)) {//判断是否是基本类型
          OMElement field = fac.createOMElement(key, sNamespace);
          String valueText = SimpleTypeMapper.getStringValue(value);
          //判断是否是CDATA
          if (valueText.startsWith("[CDATA]")) {
            valueText = valueText.substring(7);
            fac.createOMText(field, valueText, OMElement.CDATA_SECTION_NODE);
          } else {
            fac.createOMText(field, valueText);
          }
          parentElement.addChild(field);
        } else if (List.class.isInstance(value)) {//如果是List
          List<?> valueList = (List) value;
          Iterator<?> iterator2 = valueList.iterator();
          while (iterator2.hasNext()) {
            OMElement field = fac.createOMElement(key, sNamespace);
            Object valueText = iterator2.next();
            if (Map.class.isInstance(valueText)) {//如果是Map
              packMap(envelope, field, (Map) valueText);
              parentElement.addChild(field);
            }
          }
        }
      }
    }
  }

  /**
   * SoapUtils:parseElement. <br/>
   *
   * @param currentElement
   * @return
   */
  @SuppressWarnings("unchecked")
  public static Map<String, Object> parseElement(OMElement currentElement) {
    // Returns a one-entry map {localName=content}, where content maps each child's name to its
    // text if it has no child elements or, if it does, to a recursively parsed map.
    Map<String, Object> retMap = new HashMap<String, Object>();
    Map<String, Object> currentMap = new HashMap<String, Object>();
    retMap.put(currentElement.getLocalName(), currentMap);
    Iterator<OMElement> childIterator = currentElement.getChildElements();
    while (childIterator.hasNext()) {
      OMElement child = childIterator.next();
      Map<String, Object> childMap = new HashMap<String, Object>();
      Iterator<OMElement> childElements = child.getChildElements();
      //基本类型
      if (!childElements.hasNext()) {
        childMap.put(child.getLocalName(), child.getText());
        // The first occurrence of a name stores its value directly, and a second turns it into a
        // list of one-entry maps: <a>1</a><a>2</a> gives a=[{a=1},{a=2}], and a third <a>3</a>
        // appends {a=3}.
        if (currentMap.get(child.getLocalName()) == null) {
          currentMap.putAll(childMap);
        } else {
          if (!(currentMap.get(child.getLocalName()) instanceof List)) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            Map<String, Object> m = new HashMap<String, Object>();
            m.put(child.getLocalName(), currentMap.get(child.getLocalName()));
            Map<String, Object> now = new HashMap<String, Object>();
            now.put(child.getLocalName(), child.getText());
            list.add(m);
            list.add(now);
            currentMap.put(child.getLocalName(), list);
          } else {
            Map<String, Object> n = new HashMap<String, Object>();
            n.put(child.getLocalName(), child.getText());
            ((List) currentMap.get(child.getLocalName())).add(n);
          }
        }
      } else {//复杂类型
        // Repeated complex children go into the list as their inner maps with no name wrapper: two
        // <r><x>1</x></r> give r=[{x=1},{x=1}], unlike the leaf case.
        Map<String, Object> parseElement = parseElement(child);
        if (currentMap.get(child.getLocalName()) == null) {
          currentMap.putAll(parseElement);
        } else {
          if (!(currentMap.get(child.getLocalName()) instanceof List)) {
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            l.add((Map) currentMap.get(child.getLocalName()));
            l.add((Map) parseElement.get(child.getLocalName()));
            currentMap.put(child.getLocalName(), l);
          } else {
            ((List) currentMap.get(child.getLocalName()))
                .add(parseElement.get(child.getLocalName()));
          }
        }
      }
    }
    return retMap;
  }

  /**
   * Gives the local part of the input message's name; the operation must define an input with a
   * message.
   */
  public static String getInputMessage(BindingOperation operation) {
    Operation op = operation.getOperation();
    return op.getInput().getMessage().getQName().getLocalPart();
  }

  /**
   * Gives the local part of the output message's name; the operation must define an output with a
   * message.
   */
  public static String getOutputMessage(BindingOperation operation) {
    Operation op = operation.getOperation();
    return op.getOutput().getMessage().getQName().getLocalPart();
  }



}
