package cn.com.drabevia.ab.a5.abeci.util.natp.impl;

/**
 * @Title: INatpConstants
 * @Description: Natp常量接口
 */

public interface INatpConstants
{

   /**
    * Joins group name and server name into one table key, so "g" and "s" give "g_s"; a name that
    * itself contains "_" can collide with another pair.
    */
   public static final String GROUP_SERVER_CONNECTOR = "_";
   
}
