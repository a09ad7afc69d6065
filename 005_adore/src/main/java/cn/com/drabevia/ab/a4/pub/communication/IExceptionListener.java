package cn.com.drabevia.ab.a4.pub.communication;

/**
 * Told of a failure of the client's connection: the platform exception listener
 * (cn.com.drabevia.ab.communication.IExceptionListener) as the client uses it.
 */
public interface IExceptionListener extends cn.com.drabevia.ab.communication.IExceptionListener {
}
