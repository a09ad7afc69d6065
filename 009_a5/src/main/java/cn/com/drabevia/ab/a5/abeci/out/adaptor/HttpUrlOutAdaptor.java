/*
 * Posts the request bytes over HTTP with a JSON UTF-8 content type through HttpRequestTool and
 * returns the response bytes. Settings come from the per-call map, or from configMap when that map
 * is null or empty.
 */
package cn.com.drabevia.ab.a5.abeci.out.adaptor;

import cn.com.drabevia.ab.a5.runtime.eci.AbstractOutAdaptor;
import cn.com.drabevia.ab.a5.runtime.eci.OutAdaptor;
import cn.com.drabevia.ab.a5.runtime.utils.HttpRequestTool;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP或者HTTPS访问的
 *
 */
@OutAdaptor(name = "Http")
public class HttpUrlOutAdaptor extends AbstractOutAdaptor
{
	protected static final String NAME = "Http";
	
	private static final String urlKey = "url";
	
	private static final String TIMEOUTKEY = "timeout";
	
	@Override
	public byte[] execute(Map<String, String> config, byte[] sendData) throws Exception
	{
		// A non-empty call map replaces configMap outright, with no merging, so a call map without
		// 'url' fails even if configMap has one.
		if (config == null || config.isEmpty())
		{
			config = this.configMap;
		}
		
		String url = config.get(urlKey);
		String timeout = config.get(TIMEOUTKEY);
		
		if (url == null || url.isEmpty())
		{
			throw new Exception("Http eci 缺少必要参数  url");
		}
		
		int nTimeout = 0;
		if (timeout != null && !timeout.isEmpty())
		{
			// The timeout is in milliseconds; a non-numeric value throws NumberFormatException
			// here.
			nTimeout = Integer.parseInt(timeout);
		}
		else
		{
			// 默认时间为60s
			nTimeout = 60000;
		}
		
		Map<String, String> header = new HashMap<String, String>();
		header.put("Content-Type", "application/json; charset=UTF-8");
		
		return HttpRequestTool.doHttpPost(sendData, url, header, nTimeout);
	}
	
	
	@Override
	public void close()
	{
		
	}
	
}
