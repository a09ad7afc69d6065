/*
 * Contract for a record analyzer: set config and context, then either setData and parse to decode
 * a message, or build and exportMessageData to encode one.
 */
package cn.com.drabevia.ab.a5.abeci.out.analyzer;

import cn.com.drabevia.ab.a5.abeci.base.AbstractDatagram;
import cn.com.drabevia.ab.a5.abeci.config.Config;

import java.util.Map;

public interface IRecordAnalyzer {

    // 取出解析后的原始报文数据
    byte[] getData();

    /**
     *
     * @param data
     *            原始报文数据
     */
    void setData(byte[] data) throws Exception;

    /**
     *
     * @param data
     *            转换后数据
     */
    void setData(Object data) throws Exception;

    void setContext(AbstractDatagram context);

    /**
     * A global context, when present, serves as an extra map alongside the datagram context.
     */
    void setGlobalContext(Map globalContext);

    AbstractDatagram getContext();

    Map getGlobalContext();

    /**
     * 解析报文
     */
    void parse() throws Exception;

    void setConfig(Config config);

    Config getConfig();

    /**
     * 根据上下文组装报文
     */
    void build() throws Exception;

    // 获取组装后的报文数据
    byte[] exportMessageData() throws Exception;

    /**
     * Reads the analyzer's configuration, so it needs setConfig called before it.
     */
    void init();

    void setVerify(boolean verify);
}
