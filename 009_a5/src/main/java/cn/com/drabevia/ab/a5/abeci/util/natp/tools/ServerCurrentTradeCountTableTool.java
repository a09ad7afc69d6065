package cn.com.drabevia.ab.a5.abeci.util.natp.tools;

import cn.com.drabevia.ab.a5.abeci.util.natp.impl.INatpConstants;

import java.util.Hashtable;

/**
 * @Title: ServerCurrentTradeCountTableTool
 * @Description: 对每个服务器器的当前交易数目进行制注册。
 */

public class ServerCurrentTradeCountTableTool
{
    // 按服务器存储的当前交易数目表
    private static final Hashtable eachServerCurrentTradeCountTable = new Hashtable();

    /**
     * Adds one to the count for this group and server, starting from zero when the key is absent.
     * The read and put run together under the class lock, so concurrent increases and decreases
     * are not lost.
     */
    public static synchronized void increaseTradeCount(String groupName, String serverName)
    {
        String key = groupName + INatpConstants.GROUP_SERVER_CONNECTOR + serverName;
        long serverTradeCount = 0;
        if (eachServerCurrentTradeCountTable.containsKey(key))
            serverTradeCount = ((Long) eachServerCurrentTradeCountTable.get(key)).longValue();
        eachServerCurrentTradeCountTable.put(key, new Long(serverTradeCount + 1));
    }

    /**
     * Subtracts one but never goes below zero; an absent key or a count of zero is left untouched,
     * so an unmatched decrease is ignored.
     */
    public static synchronized void decreaseTradeCount(String groupName, String serverName)
    {
        String key = groupName + INatpConstants.GROUP_SERVER_CONNECTOR + serverName;
        long serverTradeCount = 0;
        if (eachServerCurrentTradeCountTable.containsKey(key))
            serverTradeCount = ((Long) eachServerCurrentTradeCountTable.get(key)).longValue();
        if (serverTradeCount > 0)
        {
            eachServerCurrentTradeCountTable.put(key, new Long(serverTradeCount - 1));
        }
    }
  

    /**
     * Returns zero for a pair that was never increased, the same as a pair whose trades have all
     * finished.
     */
    public static long getServerCurrentTradeCount(String serverGroup, String serverName)
    {
        String key = serverGroup + INatpConstants.GROUP_SERVER_CONNECTOR + serverName;
        long serverTradeCount = 0;
        if (eachServerCurrentTradeCountTable.containsKey(key))
            serverTradeCount = ((Long) eachServerCurrentTradeCountTable.get(key)).longValue();
        return serverTradeCount;
    }

}
