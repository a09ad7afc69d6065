/*
 * Maps each TTU operation onto one request to the inherited issue method. The request is a string
 * array whose first element is the operation name and whose remaining elements are the arguments
 * as text, in parameter order, so a short 3 becomes "3" and a true flag becomes "true". Replies
 * come back in one of three shapes: an int status for the command methods, raw text for the read
 * and form-list queries, and a Map built by CsvUtil.csvToMap for abilities and status. No fields
 * are declared here, so each call stands on its own.
 */
package cn.com.drabevia.ab.trade.local.device;

import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.core.device.IAtmTtu;
import cn.com.drabevia.ab.trade.local.TradeContainer;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.IOException;
import java.util.Map;

public class TradeAtmTtu extends AbstractTradeDevice implements IAtmTtu {

	public TradeAtmTtu(){}
	
	public TradeAtmTtu(TradeContainer container, ITradeIssueListener issueListener)
	{
		// Hands the fixed device name "atm_ttu", the container and the listener to the base-class
		// constructor.
		super("atm_ttu", container, issueListener);
	}
	
	public int TTUCmdClearScreen(short positionX, short positionY, short width, short height, int dwTimeOut) throws IOException
	{
		// The status stays 1 when the reply is not a valid int, including a null reply, because
		// Integer.parseInt throws NumberFormatException for both. Every int-returning method in
		// this class follows the same default-then-parse pattern.
		int ret_ = 1;
		String ret = this.issue(new String[]{"TTUCmdClearScreen", Short.toString(positionX), Short.toString(positionY), Short.toString(width), Short.toString(height), Integer.toString(dwTimeOut)});
		try{
			ret_ = Integer.parseInt(ret);
		}
		catch (NumberFormatException e)
		{
			// The failure is only printed to standard error, so a reply of "1" and an unparsable
			// reply give the caller the same result.
			e.printStackTrace();
		}
		return ret_;
	}

	public int TTUCmdDeep(short beep, int dwTimeOut) throws IOException
	{
		int ret_ = 1;
		String ret = this.issue(new String[]{"TTUCmdDeep", Short.toString(beep), Integer.toString(dwTimeOut)});
		try{
			ret_ = Integer.parseInt(ret);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return ret_;
	}

	public int TTUCmdDispLight(short mode, int dwTimeOut) throws IOException
	{
		int ret_ = 1;
		String ret = this.issue(new String[]{"TTUCmdDispLight", Short.toString(mode), Integer.toString(dwTimeOut)});
		try{
			ret_ = Integer.parseInt(ret);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return ret_;
	}

	/**
	 * Sends thirteen fields after the command name: the six shorts, then cursor, flush and autoEnd
	 * as "true" or "false", then the three key strings as given, then the timeout. The reply text
	 * is returned unparsed.
	 */
	public String TTUCmdRead(short numOfChars, short fwMode, short posX, short posY, short fwEchoMode, short fwEchoAttr, boolean cursor, boolean flush, boolean autoEnd, String lpszActiveKeys, String lpwActiveCommandKeys, String lpwTerminateCommandKeys, int dwTimeOut) throws IOException
	{
		String ret = this.issue(new String[]{"TTUCmdRead", Short.toString(numOfChars), Short.toString(fwMode), Short.toString(posX), Short.toString(posY), Short.toString(fwEchoMode), Short.toString(fwEchoAttr), Boolean.toString(cursor), Boolean.toString(flush), Boolean.toString(autoEnd), lpszActiveKeys, lpwActiveCommandKeys, lpwTerminateCommandKeys, Integer.toString(dwTimeOut)});
		return ret;
	}

	/**
	 * The form name and field names are passed unchanged, and the reply string is returned as is,
	 * with no status parsing.
	 */
	public String TTUCmdReadForm(String lpszFormName, String lpszFieldNames, int dwTimeOut) throws IOException
	{
		String ret = this.issue(new String[]{"TTUCmdReadForm", lpszFormName, lpszFieldNames, Integer.toString(dwTimeOut)});
		return ret;
	}

	public int TTUCmdReset(int dwTimeOut) throws IOException
	{
		int ret_ = 1;
		String ret = this.issue(new String[]{"TTUCmdReset", Integer.toString(dwTimeOut)});
		try{
			ret_ = Integer.parseInt(ret);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return ret_;
	}

	public int TTUCmdSetLed(short wled, short fwCommand, int dwTimeOut) throws IOException
	{
		int ret_ = 1;
		String ret = this.issue(new String[]{"TTUCmdSetLed", Short.toString(wled), Short.toString(fwCommand), Integer.toString(dwTimeOut)});
		try{
			ret_ = Integer.parseInt(ret);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return ret_;
	}

	public int TTUCmdWrite(short fwMode, short posX, short posY, short fwTextAttr, String lpsText, int dwTimeOut) throws IOException
	{
		int ret_ = 1;
		String ret = this.issue(new String[]{"TTUCmdWrite", Short.toString(fwMode), Short.toString(posX), Short.toString(posY), Short.toString(fwTextAttr), lpsText, Integer.toString(dwTimeOut)});
		try{
			ret_ = Integer.parseInt(ret);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return ret_;
	}

	/**
	 * clearScreen travels as "true" or "false" between the form name and the two field strings,
	 * and the timeout goes last.
	 */
	public int TTUCmdWrithForm(String lpszFormName, boolean clearScreen, 
			String lpzfields, String lpszUNICODEFields, int dwTimeOut) throws IOException
	{
		int ret_ = 1;
		String ret = this.issue(new String[]{"TTUCmdWrithForm", lpszFormName, Boolean.toString(clearScreen), lpzfields, lpszUNICODEFields, Integer.toString(dwTimeOut)});
		try{
			ret_ = Integer.parseInt(ret);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return ret_;
	}

	public int TTUDeregister(int dwEventClass) throws IOException
	{
		int ret_ = 1;
		String ret = this.issue(new String[]{"TTUDeregister", Integer.toString(dwEventClass)});
		try{
			ret_ = Integer.parseInt(ret);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return ret_;
	}

	/**
	 * The reply text goes to CsvUtil.csvToMap, and the Map comes back raw-typed, so callers must
	 * cast its keys and values themselves.
	 */
	public Map TTUGetAbilities() throws IOException
	{
		String ret = this.issue(new String[]{"TTUGetAbilities"});
		return CsvUtil.csvToMap(ret);
		
	}

	public String TTUGetFormList() throws IOException
	{
		String ret = this.issue(new String[]{"TTUGetFormList"});
		return ret;
	}

	/**
	 * Handles the reply as TTUGetAbilities does, but for the "TTUGetStatus" command.
	 */
	public Map TTUGetStatus() throws IOException
	{
		String ret = this.issue(new String[]{"TTUGetStatus"});
		return CsvUtil.csvToMap(ret);
		
	}

	public int TTULock(int dwTimeOut) throws IOException
	{
		int ret_ = 1;
		String ret = this.issue(new String[]{"TTULock", Integer.toString(dwTimeOut)});
		try{
			ret_ = Integer.parseInt(ret);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return ret_;
	}

	/**
	 * Sends the logical name as the only argument; TTUOpenEx below adds the version as decimal
	 * text after it.
	 */
	public int TTUOpen(String LogicalName) throws IOException
	{
		int ret_ = 1;
		String ret = this.issue(new String[]{"TTUOpen", LogicalName});
		try{
			ret_ = Integer.parseInt(ret);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return ret_;
	}

	public int TTUOpenEx(String LogicalName, int Version) throws IOException
	{
		int ret_ = 1;
		String ret = this.issue(new String[]{"TTUOpenEx", LogicalName, Integer.toString(Version)});
		try{
			ret_ = Integer.parseInt(ret);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return ret_;
	}

	/**
	 * Sends the event class and then the notification value, both as decimal strings.
	 */
	public int TTURegister(int dwEventClass, int notification) throws IOException
	{
		int ret_ = 1;
		String ret = this.issue(new String[]{"TTURegister", Integer.toString(dwEventClass), Integer.toString(notification)});
		try{
			ret_ = Integer.parseInt(ret);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return ret_;
	}

	public int TTUSetResolution(short sizeX, short sizeY, int dwTimeOut) throws IOException
	{
		int ret_ = 1;
		String ret = this.issue(new String[]{"TTUSetResolution", Short.toString(sizeX), Short.toString(sizeY), Integer.toString(dwTimeOut)});
		try{
			ret_ = Integer.parseInt(ret);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return ret_;
	}

	/**
	 * Unlike TTULock, sends no timeout, only the command name.
	 */
	public int TTUUnlock() throws IOException
	{
		int ret_ = 1;
		String ret = this.issue(new String[]{"TTUUnlock"});
		try{
			ret_ = Integer.parseInt(ret);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return ret_;
	}
}
