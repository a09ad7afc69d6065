/*
 * Finds the first occurrence of subStr in inStr at or after the start index and returns that index
 * under position with a "success" end. Wrongly typed arguments, an empty inStr or subStr, and a
 * search with no match are all reported through callback.handleException, so position is set only
 * when a match exists.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.Map;

@Logiclet( name = "P_FindStr", caption = "被查找字符串", group = "字符串处理类组件", description = "查找字符串中的子串,可指定开始下标，返回查找到的下标结果", level = Level.PLATFORM,inArgs = { @Parameter( name = "start", caption = "开始下标",editorArgs="int" ), @Parameter( name = "subStr", caption = "子串" ,editorArgs="String"),@Parameter( name = "inStr", caption = "被查找字符串",editorArgs="String" )},outArgs = @Parameter( name = "position", caption = "子串下标",editorArgs="int" ), out = { @End( name = End.EndType.SUCCESS, caption = "成功" ),
        @End( name = End.EndType.FAIL, caption = "失败" ) } )
public class P_FindStr implements ILogiclet {

    private static final String INSTR = "inStr";

    private static final String SUBSTR = "subStr";

    private static final String START = "start";

    private static final String POSITION = "position";

    @Override
    public void call( Map<String, Object> inArgMap, Callback<ProcessResult> callback ) {
        String inStr = "";
        String subStr = "";
        int start = 0;
        try {
            inStr = (String) inArgMap.get( INSTR );
            subStr = (String) inArgMap.get( SUBSTR );
            // A missing start keeps the default of 0.
            Object startArg = inArgMap.get( START );
            if ( startArg != null ) {
                // The cast unboxes an Integer; a value of another type, such as a Long or a
                // String, throws ClassCastException, which the catch below passes to the callback.
                start = (int) startArg;
            }
        } catch ( ClassCastException e ) {
            callback.handleException( e );
            return;
        }
        // Null and "" are rejected, but whitespace-only text is searched normally.
        if ( inStr == null || "".equals( inStr ) ) {
            callback.handleException( new IllegalArgumentException( "入参" + INSTR + "不能为空！" ) );
            return;
        }
        if ( subStr == null || "".equals( subStr ) ) {
            callback.handleException( new IllegalArgumentException( "入参" + SUBSTR + "不能为空！" ) );
            return;
        }

        // String.indexOf treats a negative start as 0 and returns -1 for a start past the end.
        // Example: inStr "abcabc", subStr "bc" and start 2 give 4.
        int position = inStr.indexOf( subStr, start );
        if(position < 0){
            callback.handleException( new IllegalArgumentException( "无匹配的子串！" ) );
            return;
        }
        Map<String, Object> outMap = new HashMap<String, Object>();
        // The index is stored autoboxed as an Integer.
        outMap.put( POSITION, position );

        final ProcessResult lr = new ProcessResult();
        lr.setEnd( "success" );
        lr.setOutArgMap( outMap );
        callback.call( lr );
        return;
    }

}
