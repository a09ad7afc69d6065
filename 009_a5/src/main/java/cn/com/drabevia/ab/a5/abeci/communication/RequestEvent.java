package cn.com.drabevia.ab.a5.abeci.communication;

/**
 * <P>
 * 标题: 请求数据套接类
 * </P>
 * <P>
 * 描述：请求数据套接类
 * </P>
 * 
 */
public class RequestEvent {

	private IRequest request;

	
	/**
	 * The wrapped request can be swapped later through setRequest.
	 */
	public RequestEvent(IRequest request)
	{
		this.setRequest(request);
	}
	
	public IRequest getRequest() {
		return request;
	}

	public void setRequest(IRequest request) {
		this.request = request;
	}

}
