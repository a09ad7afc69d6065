/*
 * Stack of exceptions whose overrides just delegate to Stack, plus a toString that prints each
 * entry's process stack trace from top to bottom.
 */
package cn.com.drabevia.ab.a5.runtime.realm.process;

import java.util.Stack;

/**
 * 异常栈
 * 
 */

public class ExceptionStack extends Stack<Exception> {
	private static final long serialVersionUID = -3949462781168364665L;

	@Override
	public Exception push(Exception item) {
		return super.push(item);
	}

	@Override
	public synchronized Exception pop() {
		return super.pop();
	}

	@Override
	public synchronized Exception peek() {
		return super.peek();
	}

	@Override
	public boolean empty() {
		return super.empty();
	}

	@Override
	public synchronized int search(Object o) {
		return super.search(o);
	}

	public String toString() {
		StringBuffer bf = new StringBuffer();
		// Walks from the last element, the top, down to index 0; every element must be a
		// ProcessException or the cast throws ClassCastException.
		for (int i = size(); i > 0; i--) {
			ProcessException pe = (ProcessException) elementAt(i - 1);
			bf.append(pe.getStackTraceString());
			bf.append("\n");
		}
		return bf.toString();
	}

}
