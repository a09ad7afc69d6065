/*
 * Upper-cases or lower-cases a string as one logiclet step. It reads inStr and convertType from
 * the argument map and checks both. It then puts the converted text in a new map under outStr and
 * hands it to the callback with a "success" end. Each rejected input (a non-String argument, an
 * empty inStr or convertType, or an unrecognised type) goes to callback.handleException and
 * returns at once, so callback.call is reached only after a successful conversion.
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

/**
 * The parameter names declared here are the same strings call uses as map keys (INSTR, CONVERTYPE,
 * OUTSTR), so renaming one side without the other leaves the value unread.
 */
@Logiclet( name = "P_ConvertStr", caption = "字符串转换", group = "字符串处理类组件", description = "将输入的字符串按照转换类型转换,暂只支持大小写转换,转换类型为\"upper\"和\"lower\"", level = Level.PLATFORM,inArgs = { @Parameter( name = "convertType", caption = "转换类型",editorArgs="String" ),@Parameter( name = "inStr", caption = "输入字符串" ,editorArgs="String") },outArgs = @Parameter( name = "outStr", caption = "转换后的字符串",editorArgs="String"),out = {
        @End( name = End.EndType.SUCCESS, caption = "成功" ), @End( name = End.EndType.FAIL, caption = "失败" ) } )
public class P_ConvertStr implements ILogiclet {

    // Both type names are matched with equalsIgnoreCase, so "Upper" or "LOWER" are accepted as
    // well.
    private static final String UPPER = "upper";

    private static final String LOWER = "lower";

    private static final String INSTR = "inStr";

    private static final String CONVERTYPE = "convertType";

    private static final String OUTSTR = "outStr";

    @Override
    public void call( Map<String, Object> inArgMap, Callback<ProcessResult> callback ) {
        String inStr = "";
        String convertType = "";
        // The casts sit inside the try so that a non-String argument reaches the callback as a
        // ClassCastException instead of escaping call.
        try {
            inStr = (String) inArgMap.get( INSTR );
            convertType = (String) inArgMap.get( CONVERTYPE );
        } catch ( ClassCastException e ) {
            callback.handleException( e );
            return;
        }
        // Null and "" are rejected, but a whitespace-only string such as " " passes and is
        // converted as is.
        if ( inStr == null || "".equals( inStr ) ) {
            callback.handleException( new IllegalArgumentException( "入参" + INSTR + "不能为空！" ) );
            return;
        }
        if ( convertType == null || "".equals( convertType ) ) {
            callback.handleException( new IllegalArgumentException( "入参" + CONVERTYPE + "不能为空！" ) );
            return;
        }

        Map<String, Object> outMap = new HashMap<String, Object>();

        // Example: convertType "Upper" with inStr "abC" yields outStr "ABC"; the conversion uses
        // the default locale.
        if ( convertType.equalsIgnoreCase( UPPER ) ) {
            outMap.put( OUTSTR, inStr.toUpperCase() );
            final ProcessResult lr = new ProcessResult();
            lr.setEnd( "success" );
            lr.setOutArgMap( outMap );
            callback.call( lr );

        } else if ( convertType.equalsIgnoreCase( LOWER ) ) {
            outMap.put( OUTSTR, inStr.toLowerCase() );
            final ProcessResult lr = new ProcessResult();
            lr.setEnd( "success" );
            lr.setOutArgMap( outMap );
            callback.call( lr );
        } else {
            // Any other convertType is reported as a failure and the prepared outMap is discarded.
            callback.handleException( new IllegalArgumentException( "不支持的转换类型," + convertType ) );
            return;
        }
        return;
    }
}
