/*
 * Marker event with no data; subscribers react to its type alone.
 */
package cn.com.drabevia.ab.a5.runtime.utils.event;

public class EciRegisterEvent implements  Event {
}
