/*
 * Enumerates two protocol kinds, HTTP and SOCKET, and carries no extra state.
 */
package cn.com.drabevia.ab.a5.runtime.eci;

public enum ProtocolType {

    /**
     * 基于HTTP协议的请求体为input stream
     */
    HTTP,

    /**
     * 基于SOCKET协议的请求体为SocketInfo
     */
    SOCKET
}
