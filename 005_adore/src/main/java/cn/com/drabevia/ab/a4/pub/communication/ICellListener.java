package cn.com.drabevia.ab.a4.pub.communication;

/**
 * A listener of the client cell's start-up and shut-down and of relayable messages: the platform
 * cell listener (cn.com.drabevia.ab.communication.ICellListener) as the client uses it.
 */
public interface ICellListener extends cn.com.drabevia.ab.communication.ICellListener {
}
