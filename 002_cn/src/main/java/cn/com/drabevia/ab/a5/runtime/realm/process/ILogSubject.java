/*
 * Contract for an error subject that supplies a code, a module name and a text.
 */
package cn.com.drabevia.ab.a5.runtime.realm.process;

public interface ILogSubject {
	
	public String getCode();
	
	public String getModule();
	
	public String getText();
}
