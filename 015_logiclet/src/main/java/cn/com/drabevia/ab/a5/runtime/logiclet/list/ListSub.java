/*
 * Copies an inclusive index range of a source list into a new list and returns it as targetList.
 * call reads the list and both bounds from the input map, and getSubList builds the copy. Any
 * exception raised on the way, such as a failed cast or an out-of-range index, goes to
 * handleException instead of the success result.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.list;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Logiclet(caption="取出父List中的子List", group="List处理类组件/取出父List中的子List",
		name="ListSub", level = Level.PLATFORM,
		inArgs={
			@Parameter(caption="源List", name=ListSub.SOURCE_LIST, required=false,
					description="List类型"),
			@Parameter(caption="起始Index", name=ListSub.BEGIN_INDEX, required=false, 
					description="类型:Integer"),
			@Parameter(caption="结束Index", name=ListSub.END_INDEX, required=false, 
					description="类型:Integer")
		},
		outArgs={
			@Parameter(caption="处理后的List", name=ListSub.TARGET_LIST, required=false,
					description="类型:List类型")
		},
		out = {
			@End(name = End.EndType.SUCCESS, caption = "正常结束")
		})
public class ListSub implements ILogiclet {
	
	// These constants are the input and output map keys, and also serve as parameter names in the
	// annotation above.
	public static final String SOURCE_LIST = "sourceList";
	
	public static final String BEGIN_INDEX = "beginIndex";
	
	public static final String END_INDEX = "endIndex";
	
	public static final String TARGET_LIST = "targetList";
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void call(Map<String, Object> inputParams,
			Callback<ProcessResult> callback) {
		// The try covers reading, copying and building the result, so a null bound (unboxing
		// fails) or a bad index ends in handleException.
		try {
			//普通逻辑处理
			List sourceList = (List) inputParams.get(SOURCE_LIST);
			Integer beginIndex = (Integer) inputParams.get(BEGIN_INDEX);
			Integer endIndex = (Integer) inputParams.get(END_INDEX);
			List targetList = getSubList(sourceList,beginIndex,endIndex);
			//封装返回值
			Map<String, Object> outArgMap = new HashMap<String, Object>();
			// The literal key matches TARGET_LIST.
			outArgMap.put("targetList", targetList);
			ProcessResult pr = new ProcessResult("success", outArgMap);
			callback.call(pr);
		} catch (Exception e) {
			callback.handleException(e);
		}
	}

	// Both bounds are inclusive, so begin 1 and end 3 over [a,b,c,d,e] give [b,c,d]. If end is
	// less than begin the loop never runs and the result is empty. The source list is only read.
	private List getSubList(List sourceList, Integer beginIndex, Integer endIndex) {
		List subList = new ArrayList();
		for(int i=beginIndex;i<=endIndex;i++){
			// An index outside the source list throws IndexOutOfBoundsException, which call
			// catches.
			Object sourceObj = sourceList.get(i);
			subList.add(sourceObj);
		}
		return subList;
	}
}
