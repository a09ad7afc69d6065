package cn.com.drabevia.ab.a5.abeci.communication;

public interface IRequest {
    /**
     * Type codes returned by getType. The values are distinct but not bit flags, since DATA_TYPE
     * is 0x0003, which equals STREAM_TYPE | MAP_TYPE.
     */
    public static final int STREAM_TYPE = 0x0001;

    public static final int MAP_TYPE = 0x0002;
    
	public static final int ASYNC_TYPE = 0x0008;
    /*
     * 传来的数据格式是块数据
     */
    public static final int DATA_TYPE = 0x0003;
    /*
     * 传来的数据格式是tn5250格式
     */
    public static final int TN5250_TYPE = 0x0004; 
    /**
     * data stream
     */
    public static final int DATA_STREAM = 0x0005;
    /**
     * 对接平台出错类型
     */
    public static final int ERROR_TYPE = 0x0006;
    /**
     * 返回该Request的通道接口
     * 
     * @return
     */
    public  IInAdaptor getAdaptor();

    /**
     * Callers compare the result to the constants above. RequestData returns DATA_TYPE,
     * RequestStream STREAM_TYPE, and RequestDataStream DATA_STREAM.
     */
    public int getType();
    
   	/**
	 * 设置socket是否出错
	 * @param errorFlag
	 */
	public void setErrorFlag(boolean errorFlag);
	
	/**
	 * 判断socket是否出错
	 * @return
	 */
	public boolean isErrorOcurred();

	/**
	 * @return the timeStart
	 */
	public boolean isTimeStart();

	/**
	 * @param timeStart the timeStart to set
	 */
	public void setTimeStart(boolean timeStart);

}
