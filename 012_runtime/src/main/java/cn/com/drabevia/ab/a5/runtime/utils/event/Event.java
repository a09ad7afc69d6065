package cn.com.drabevia.ab.a5.runtime.utils.event;

/**
 * 事件模型，用于A5内部事件传递
 *
 */
public interface Event {

}
