package cn.com.drabevia.ab.trade.ext.cbod;

/**
 * Both log methods take the trace sequence number, so a request log and its reply log can share
 * one key.
 */
public interface ICbodFlcomm {

	/** 
     * 发送交易请求的数据并获取交易响应的数据
     * @param id  实例ID,即实例名称所对应的id
     * @param content   交易请求的数据
     * @param serverName	 要交易的服务名,即AS服务端中对应要交易的服务名
     * @return  返回请求响应的字节数组
     */  
	public byte[] exchange(String id, byte[] content,String serverName) throws Exception;
	
	/**
	 * 请求日志接口
	 * @param traceSeqNo
	 * @param sendLog
	 * @throws Exception
	 */
    public void sendLog(String traceSeqNo,String sendLog) throws Exception;
    
    
    /**
     * 应答日志接口
     * @param traceSeqNo
     * @param reptLog
     * @throws Exception
     */
    public void ReceLog(String traceSeqNo,String reptLog) throws Exception;
}
