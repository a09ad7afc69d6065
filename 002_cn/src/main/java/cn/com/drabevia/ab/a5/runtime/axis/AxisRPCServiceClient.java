/*
 * Builds a SOAP 1.1 request from a header map and a body map, sends it through an Axis2 operation
 * client and turns the reply into nested maps. invokeBlocking drives the sequence: packRequest
 * declares the envelope namespaces and leaves header and body construction to AxisSoapUtils,
 * sendReceive runs the exchange with the stored character encoding, and handleSoapResult hands the
 * reply envelope to AxisSoapUtils.parseElement. The logger, service name and encoding are set only
 * by the six-argument constructor, and invokeBlocking reads the logger while packRequest reads the
 * service name, so those paths expect that constructor.
 */
package cn.com.drabevia.ab.a5.runtime.axis;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.soap.SOAPBody;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axiom.soap.SOAPHeader;
import org.apache.axis2.AxisFault;
import org.apache.axis2.client.OperationClient;
import org.apache.axis2.client.Options;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.rpc.client.RPCServiceClient;
import org.apache.axis2.wsdl.WSDLConstants;
import org.apache.commons.logging.Log;

public class AxisRPCServiceClient extends RPCServiceClient {

  /**
   * Receives the outgoing and returned envelopes at info level; it stays null unless the
   * six-argument constructor sets it.
   */
  private Log logger = null;

  /**
   * Its local part is appended to the namespace bound to prefix s in every request envelope that
   * packRequest builds.
   */
  private QName wsdlServiceName;

  /**
   * Set as the Axis2 character-set encoding property on each outgoing message context in
   * sendReceive.
   */
  private String encoding;

  /**
   * @param configCtx
   * @param axisService
   * @throws AxisFault
   */
  public AxisRPCServiceClient(ConfigurationContext configCtx, AxisService axisService)
      throws AxisFault {
    super(configCtx, axisService);

  }

  public AxisRPCServiceClient() throws AxisFault {
    super();
  }

  /**
   * @param logger
   * @param encoding
   * @param configurationContext
   * @param wsdlURL
   * @param wsdlServiceName
   * @param portName
   * @throws AxisFault
   */
  public AxisRPCServiceClient(Log logger, String encoding,
      ConfigurationContext configurationContext, URL wsdlURL, QName wsdlServiceName,
      String portName) throws AxisFault {
    // The superclass reads the WSDL and selects the port; if it throws, none of the fields below
    // are stored.
    super(configurationContext, wsdlURL, wsdlServiceName, portName);
    this.wsdlServiceName = wsdlServiceName;
    this.logger = logger;
    this.encoding = encoding;
  }

  /**
   * 组装请求报文，发送并解析返回报文。 <br/>
   *
   * @param opAddEntry 具体方法的qname
   * @param reqHeader
   * @param reqBody
   * @return
   * @throws AxisFault
   */
  public Map<String, Object> invokeBlocking(QName opAddEntry, Map<String, Object> reqHeader,
      Map<String, Object> reqBody) throws AxisFault {

    SOAPEnvelope argsToXmlOMElement = packRequest(reqHeader, reqBody);

    if (logger.isInfoEnabled()) {
      logger.info("上送报文：" + argsToXmlOMElement);
    }

    SOAPEnvelope response = sendReceive(opAddEntry, argsToXmlOMElement);

    if (logger.isInfoEnabled()) {
      logger.info("返回报文：" + response);
    }

    // A missing reply, or one with no child nodes, yields an empty map rather than null, so
    // callers can read the result without a null check.
    if (response == null || !response.getChildren().hasNext()) {
      return new HashMap<String, Object>();
    }

    // The result is keyed by the root's local name: for a reply whose Header and Body both have
    // child elements it looks like {Envelope={Header={...}, Body={...}}}.
    Map<String, Object> deserialize = handleSoapResult(response);
    return deserialize;
  }

  /**
   * @param operationQName
   * @param argsToXmlOMElement
   * @throws AxisFault
   */
  public SOAPEnvelope sendReceive(QName operationQName, SOAPEnvelope argsToXmlOMElement)
      throws AxisFault {
    // A new message context carries the prebuilt envelope and the encoding, and a new operation
    // client is created from the operation name on each call.
    MessageContext messageContext = new MessageContext();
    messageContext.setEnvelope(argsToXmlOMElement);
    messageContext.setProperty(org.apache.axis2.Constants.Configuration.CHARACTER_SET_ENCODING,
        this.encoding);
    OperationClient opClient = createClient(operationQName);
    opClient.addMessageContext(messageContext);
    // Passing true makes execute block until the exchange completes; the reply is then read from
    // the inbound message label.
    opClient.execute(true);
    MessageContext msgContext = opClient.getMessageContext(WSDLConstants.MESSAGE_LABEL_IN_VALUE);
    Options options = getOptions();
    // When transport cleanup is requested, the reply is fully built first so the returned envelope
    // no longer depends on the stream that cleanup releases.
    if (options.isCallTransportCleanup()) {
      msgContext.getEnvelope().build();
      cleanupTransport();
    }
    return msgContext.getEnvelope();
  }

  /**
   * 组装请求报文。 <br/>
   *
   * @param reqHeader
   * @param reqBody
   * @return
   * @throws AxisFault
   */
  public SOAPEnvelope packRequest(Map<String, Object> reqHeader, Map<String, Object> reqBody)
      throws AxisFault {
    // The factory is fixed to SOAP 1.1, so the envelope is SOAP 1.1 whatever version the WSDL
    // binding declares.
    SOAPFactory fac = OMAbstractFactory.getSOAP11Factory();
    SOAPEnvelope envelope = fac.createSOAPEnvelope();

    //1.生成SOAPENvelope
    OMNamespace soapNamespace =
        fac.createOMNamespace("http://schemas.xmlsoap.org/soap/envelope/", "soap");
    // packReqHeader, packReqBody and packMap find the soap, s and d namespaces on this envelope by
    // prefix, so these declarations must come before the header and body are built.
    envelope.declareNamespace(soapNamespace);
    envelope.declareNamespace("http://www.w3.org/2001/XMLSchema-instance", "xsi");
    envelope.declareNamespace("http://www.w3.org/2001/XMLSchema", "xsd");
    envelope.declareNamespace("http://esb.bank.example/metadata", "d");
    envelope.declareNamespace("http://esb.bank.example/services/" + wsdlServiceName.getLocalPart(),
        "s");
    envelope.declareNamespace("http://schemas.xmlsoap.org/soap/encoding/", "SOAP-ENC");

    envelope.setNamespace(soapNamespace);

    //2.生成SOAPHeader
    SOAPHeader header = AxisSoapUtils.packReqHeader(envelope, reqHeader);
    // The header is added before the body, which keeps the element order SOAP requires.
    envelope.addChild(header);

    //3.生成SOAPBody
    SOAPBody body = AxisSoapUtils.packReqBody(envelope, reqBody);
    envelope.addChild(body);

    return envelope;
  }

  /**
   * 解析返回报文。 <br/>
   *
   * @param response 返回的SOAP
   * @return
   * @throws AxisFault
   */
  private Map<String, Object> handleSoapResult(OMElement response) throws AxisFault {
    // Starts as an empty map so that a null response still yields an empty result.
    Map<String, Object> deserialize = new HashMap<String, Object>();

    if (response != null) {
      deserialize = AxisSoapUtils.parseElement(response);
    }

    return deserialize;
  }
}
