package cn.com.drabevia.ab.a5.runtime.csd;

import cn.com.drabevia.ab.a5.runtime.data.ResponseStructure;
import cn.com.drabevia.ab.a5.runtime.lfc.LogicFlowControl;

/**
 * A cloud service definition document (.csd): service metadata, request and response. The
 * response structure maps (inherited) hold the empty response shape built from the response
 * models. When the implementing flow was loaded as a JSON logic flow it is held as lfc.
 */
public class CloudServiceDefinition extends ResponseStructure {

	private String path;
	private String caption;
	private String descripsion;
	private ServiceMetadata serviceMetadata;
	private CSDRequest request;
	private CSDResponse response;
	private LogicFlowControl lfc;

	public void setPath(String path) {
		this.path = path;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setDescripsion(String descripsion) {
		this.descripsion = descripsion;
	}

	public ServiceMetadata getServiceMetadata() {
		return serviceMetadata;
	}

	public void setServiceMetadata(ServiceMetadata serviceMetadata) {
		this.serviceMetadata = serviceMetadata;
	}

	public CSDRequest getRequest() {
		return request;
	}

	public void setRequest(CSDRequest request) {
		this.request = request;
	}

	public void setResponse(CSDResponse response) {
		this.response = response;
	}

	/** Path of the implementing flow, from the service metadata. */
	public String getLfcPath() {
		return serviceMetadata == null ? null : serviceMetadata.getLfcPath();
	}

	public LogicFlowControl getLfc() {
		return lfc;
	}

	public void setLfc(LogicFlowControl lfc) {
		this.lfc = lfc;
	}

	/** True when the implementing flow is held as a JSON logic flow document. */
	public boolean isJsonLFC() {
		return lfc != null;
	}
}
