package cn.com.drabevia.ab.a4.pub.runtime;

/**
 * Builds a parameter map by chained puts, as the client's files name it: the runtime's MapBuilder.
 */
public class MapBuilder extends cn.com.drabevia.ab.a5.runtime.context.MapBuilder {
}
