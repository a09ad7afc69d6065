/*
 * Wraps each string in strList with leftDes and rightDes and joins the results with sep. For
 * example, ["a","b"] with "(", ")" and "," gives "(a),(b)", returned under outStr with a "success"
 * end. All four inputs must be non-empty, and the first one that is not is reported through
 * callback.handleException. The arguments are cast outside any try, so a wrongly typed argument
 * throws ClassCastException out of call instead of reaching the callback.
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
import java.util.List;
import java.util.Map;

@Logiclet( name = "P_CreateStr", caption = "格式化字符串创建", group = "字符串处理类组件", description = "", level = Level.PLATFORM, inArgs = {
        @Parameter( name = "sep", caption = "分割标识字符",editorArgs="String"),
        @Parameter( name = "leftDes", caption = "左侧修饰符",editorArgs="String" ),
       @Parameter( name = "strList", caption = "输入字符串列表" , editorArgs="List"),
        @Parameter( name = "rightDes", caption = "右侧修饰符",editorArgs="String" ) }, outArgs = @Parameter( name = "outStr", caption = "创建后的字符串",editorArgs="String"), out = {
        @End( name = End.EndType.SUCCESS, caption = "成功" ), @End( name = End.EndType.FAIL, caption = "失败" ) } )
public class P_CreateStr implements ILogiclet {

    private static final String EMPTY = "";

    private static final String STRLIST = "strList";

    private static final String SEP = "sep";

    private static final String LEFTDES = "leftDes";

    private static final String RIGHTDES = "rightDes";

    private static final String OUTSTR = "outStr";

    @Override
    public void call( Map<String, Object> inArgMap, Callback<ProcessResult> callback ) {
        List<String> strList = (List<String>) inArgMap.get( STRLIST );
        String sep = (String) inArgMap.get( SEP );
        String leftDes = (String) inArgMap.get( LEFTDES );
        String rightDes = (String) inArgMap.get( RIGHTDES );
        // The checks run in this order, so only the first missing argument is named in the error.
        if ( strList == null || strList.size() == 0 ) {
            callback.handleException( new IllegalArgumentException( "字符串列表不能为空！" ) );
            return;
        }
        if ( sep == null || EMPTY.equals( sep ) ) {
            callback.handleException( new IllegalArgumentException( "入参" + SEP + "不能为空！" ) );
            return;
        }
        if ( leftDes == null || EMPTY.equals( leftDes ) ) {
            callback.handleException( new IllegalArgumentException( "入参" + LEFTDES + "不能为空！" ) );
            return;
        }
        if ( rightDes == null || EMPTY.equals( rightDes ) ) {
            callback.handleException( new IllegalArgumentException( "入参" + RIGHTDES + "不能为空！" ) );
            return;
        }

        // Decoration works on a copied array, so the caller's list entries are not replaced.
        String[] array = toStringArray( strList );

        for ( int i = 0; i < array.length; i++ ) {
            // String concatenation turns a null entry into "null", so it comes out as, e.g.,
            // "(null)".
            array[i] = leftDes + array[i] + rightDes;
        }

        String outStr = join( array, sep, 0, array.length );

        Map<String, Object> outMap = new HashMap<String, Object>();
        outMap.put( OUTSTR, outStr );

        final ProcessResult lr = new ProcessResult();
        lr.setEnd( "success" );
        lr.setOutArgMap( outMap );
        callback.call( lr );
        return;
    }

    // Joins array[start..end) with sep placed only between items. A null array returns null, a
    // null sep returns "", and end before start returns "". Null items add nothing but keep their
    // separators, so ["x",null,"y"] with "," gives "x,,y".
    private static String join( final String[] array, String sep, final int start, final int end ) {
        if ( array == null ) {
            return null;
        }
        if ( sep == null ) {
            return EMPTY;
        }
        // itemCount is used only to catch a reversed range.
        final int itemCount = end - start;
        if ( itemCount < 0 ) {
            return EMPTY;
        }

        StringBuilder buf = new StringBuilder();

        for ( int i = start; i < end; i++ ) {
            if ( i > start ) {
                buf.append( sep );
            }
            if ( array[i] != null ) {
                buf.append( array[i] );
            }
        }
        return buf.toString();
    }

    // Copies the list into a new array of the same size; a null list gives null. The explicit cast
    // makes a non-String element fail with ClassCastException.
    static String[] toStringArray( List<String> list ) {

        if ( list == null ) {
            return null;
        }

        int size = list.size();
        String[] array = new String[size];
        for ( int i = 0; i < size; i++ ) {
            array[i] = (String) list.get( i );
        }
        return array;
    }

}
