/*
 * Sends keypad operations through the inherited issue method under the device name "pin".
 * String-array arguments are flattened into one CSV field with CsvUtil.stringArrayToCsv. Prompt,
 * reset and the no-argument prompt calls discard the reply.
 */
package cn.com.drabevia.ab.trade.local.device;

import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.core.device.IPin;
import cn.com.drabevia.ab.trade.local.TradeContainer;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.IOException;

/**
 * 密码键盘
 */
public class TradePin extends AbstractTradeDevice implements IPin
{
    public TradePin(){
    }

    public TradePin(TradeContainer container, ITradeIssueListener issueListener)
    {
        super("pin", container, issueListener);
    }

    /**
     * The master keys go out as one CSV field, and the CSV reply is split back into an array by
     * CsvUtil.csvToStringArray.
     */
    public String[] getWorkKey(String[] masterKeys) throws IOException
    {
        String result = this.issue(new String[]{"getWorkKey", CsvUtil.stringArrayToCsv(masterKeys)});
        return CsvUtil.csvToStringArray(result);
    }

    public void prompt(String promptInfo) throws IOException {
        this.issue(new String[]{"prompt", promptInfo});
    }

    public String readOnce(String[] args) throws IOException
    {
        return this.issue(new String[]{"readOnce", CsvUtil.stringArrayToCsv(args)});
    }

    public String readTwice(String[] args) throws IOException
    {
        return this.issue(new String[]{"readTwice", CsvUtil.stringArrayToCsv(args)});
    }

    /**
     * tpak is sent as its own field ahead of the CSV of the remaining arguments.
     */
    public String encryptPin(String tpak, String[] args) throws IOException
    {
        return this.issue(new String[]{"encryptPin", tpak, CsvUtil.stringArrayToCsv(args)});
    }

	/**
	 * Returns the first byte of the reply encoded in GBK. A reply of "5" gives 0x35, a two-byte
	 * GBK character yields only its lead byte, and an empty reply throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public byte getPressedKey() throws IOException {
		return this.issue("getPressedKeys").getBytes("GBK")[0];
	}

	public void reset() throws IOException {
		this.issue("reset");
	}

	public void promptOnce() throws IOException {
		this.issue("promptOnce");
	}

	public void promptTwice() throws IOException {
		this.issue("promptTwice");
	}
}
