/*
 * Checked exception that can carry a message, a wrapped cause, or both. The cause is kept in its
 * own field rather than passed to the superclass, so getException returns it while
 * Throwable.getCause stays null. When a cause is present, printStackTrace prints this class name
 * and then the cause's trace, in place of this exception's own trace.
 */
package cn.com.drabevia.ab.a5.abeci.util;

import java.io.PrintStream;
import java.io.PrintWriter;

public class XmlToolException extends Exception {
    private static final long serialVersionUID = 1L;

    // 异常变量
    private Throwable _exception;

    /**
     * 缺省构造函数
     */
    public XmlToolException() {
    }

    /**
     * 根据消息串构造
     * 
     * @param message
     *            异常的描述
     */
    public XmlToolException(String message) {
        super(message);
    }

    /**
     * 根据消息串及异常类构造
     * 
     * @param message
     *            异常的描述
     * @param e
     *            异常参数
     */
    public XmlToolException(String message, Throwable e) {
        this(message);
        _exception = e;
    }

    /**
     * 根据异常构造
     * 
     * @param e
     *            异常类
     */
    public XmlToolException(Throwable e) {
        // This constructor leaves the message null.
        _exception = e;
    }

    /**
     * 获得异常类
     * 
     * @return 异常类
     */
    public Throwable getException() {
        return _exception;
    }

    /**
     * 重载Exception的printStackTrace函数
     * 
     * @param s
     *            PrintStream的描述
     */
    @Override
    public void printStackTrace(PrintStream s) {
        // Holding the stream's lock keeps other threads printing to the same stream from
        // interleaving. print adds no line break, so the class name runs straight into the first
        // line of the cause's trace.
        synchronized (s) {
            if (_exception != null) {
                s.print(getClass().toString());
                _exception.printStackTrace(s);
            } else {
                super.printStackTrace(s);
            }
        }
    }

    /**
     * 重载Exception的printStackTrace函数
     * 
     * @param s
     *            PrintWriter的描述
     */
    @Override
    public void printStackTrace(PrintWriter s) {
        synchronized (s) {
            if (_exception != null) {
                s.print(getClass().toString());
                _exception.printStackTrace(s);
            } else {
                super.printStackTrace(s);
            }
        }
    }
}
