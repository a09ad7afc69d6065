/*
 * Exposes a DataNameCollection, optionally resolved by a sub-path, and whether a path is
 * supported.
 */
package cn.com.drabevia.ab.a5.runtime.data.dnc;

public interface IDncContainer {
	
	DataNameCollection getDnc();
	
	DataNameCollection getDnc(String subPath);
	
	boolean supportDnc(String relativePath);
}
