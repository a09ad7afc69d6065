/*
 * Runs a command through the inherited issue method, passing the command and environment arrays as
 * CSV strings and returning the reply as ISO-8859-1 bytes.
 */
package cn.com.drabevia.ab.trade.local.device;

import cn.com.drabevia.ab.trade.core.device.IRun;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.IOException;

public class TradeRun extends AbstractTradeDevice implements IRun{

    public TradeRun() {
        
    }
    
    public byte[] run(String[] command,String[] environmentParameters) throws IOException {
        String result = super.issue(new String[] { "run",
                CsvUtil.stringArrayToCsv(command),CsvUtil.stringArrayToCsv(environmentParameters) });
        return result.getBytes("iso8859-1");
    }

}
