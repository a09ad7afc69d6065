/*
 * Names the three kinds that a Parser annotation can declare through its type element.
 */
package cn.com.drabevia.ab.a5.runtime.annotation.parser;

public enum ParserType {
    JSON,
    XML,
    PROCESS
}
