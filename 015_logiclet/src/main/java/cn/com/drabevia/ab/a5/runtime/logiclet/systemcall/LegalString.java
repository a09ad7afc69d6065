/*
 * Package-private enum whose two constants, ls and cd, are the listed command names.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.systemcall;

enum LegalString {
	//默认的允许调用字符串为ls，cd；可往列表中添加允许调用的字符串
	ls, cd
}
