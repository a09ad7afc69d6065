/*
 * Declares a keypad where prompts, a single or double read, work-key retrieval and PIN encryption
 * are driven by String command-line arrays. It also provides key-press polling and reset.
 */
package cn.com.drabevia.ab.trade.core.device;

import java.io.IOException;

/**
 * 密码键盘设备
 */
public interface IPin {
    String TYPE = "pin"; //$NON-NLS-1$

    /**
     * 提示输入
     */
    void prompt(String commandLine) throws IOException;

    /**
     * 密码键盘的工作主密钥
     */
    String[] getWorkKey(String[] commandLine) throws IOException;

    /**
     * Returns a single String, while getWorkKey takes the same kind of argument and returns a
     * String array.
     */
    String readOnce(String[] commandLine) throws IOException;

    // enPassword
    String encryptPin(String pinBlock, String[] commandLine) throws IOException;

    // secondInput
    String readTwice(String[] commandLine) throws IOException;

    /**
     * Returns a single byte rather than a String, unlike the other read members.
     */
    byte getPressedKey() throws IOException;

    void reset() throws IOException;
    
    public void promptOnce() throws IOException;
    public void promptTwice() throws IOException;
}
