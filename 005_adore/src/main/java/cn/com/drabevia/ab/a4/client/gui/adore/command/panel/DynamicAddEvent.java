/*
 * Attaches a flow, flow-end or script action to one event of a control found by id, as a command
 * handler. It first requires non-empty id, event, type and value, and reports the first missing
 * one through the callback's exception path. An optional aspect turns the event name into a before
 * or after variant. The built value is stored in the control's model under that event key, with
 * optional inArgs, outArgs and mappings maps copied into flow values. The handler then calls back
 * with success.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.panel;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a5.runtime.lfc.ArgElement;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.EndValue;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.FlowEndValue;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.FlowValue;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 动态添加元素及脚本命令
 *
 */
public class DynamicAddEvent implements ICommandHandler{

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback)
			throws Exception {
		
		   String id=command.stringParameter("id");
		   String event=command.stringParameter("event");
		   String type = command.stringParameter("type");
		   String value = command.stringParameter("value");
		   
		   if(isNull(id)){
			   callback.handleException(new IllegalArgumentException("id参数为空"));
			   return;
		   }
		   if(isNull(event)){
			   callback.handleException(new IllegalArgumentException("event参数为空"));
			   return;
		   }
		   if(isNull(type)){
			   callback.handleException(new IllegalArgumentException("type参数为空"));
			   return;
		   }
		   if(isNull(value)){
			   callback.handleException(new IllegalArgumentException("value参数为空"));
			   return;
		   }
		   String aspect = command.stringParameter("aspect");
			// Suffixes the model key, so event "click" with aspect "before" is stored as
			// "click_before"; any other or missing aspect leaves the key unchanged.
			if("before".equals(aspect)){
				event+="_before";
			}else if("after".equals(aspect)){
				event+="_after";
			}	
		   
		   // The panel comes from the current realm task, so the handler must run inside a task
		   // that holds a DomainPanel.
		   DomainPanel domainPanel = LogicRealmTask.getCurrent().get(DomainPanel.class);
		   IController controller = domainPanel.findControllerById(id);
			
			if(controller == null){
				callback.handleException(new IllegalArgumentException("找不到控件["+id+"]"));
				return;
			}
			
			UIModel model=controller.getModel();
			
			// The three maps are optional; a null map just skips its copy loop below.
			@SuppressWarnings("unchecked")
			Map<Object,Object> inArgs = (Map<Object,Object>)command.getParameter("inArgs");
			
			@SuppressWarnings("unchecked")
			Map<Object,Object> outArgs = (Map<Object,Object>)command.getParameter("outArgs");
			
			@SuppressWarnings("unchecked")
			Map<Object,Object> mappings = (Map<Object,Object>)command.getParameter("mappings");
			
			// Only these two spellings select a plain flow; type matching is case-sensitive
			// throughout.
			if("Flow".equals(type)||"flow".equals(type)){
				   FlowValue fv=new FlowValue();
				   fv.setPath(value);
				   if(inArgs!=null){
					   for(java.util.Map.Entry<Object, Object> entry:inArgs.entrySet()){
							Object key=entry.getKey();
							Object entryValue=entry.getValue();
							ArgElement ae=new ArgElement();
							ae.setCaption(key.toString());
							ae.setName(key.toString());
							// Each argument value is stored wrapped in double quotes, so a value
							// abc becomes the content "abc" with the quotes included.
							ae.setContent("\""+entryValue.toString()+"\"");
							fv.addInArg(ae);
						}
				   }
				   
				   if(outArgs!=null){
					   for(java.util.Map.Entry<Object, Object> entry:outArgs.entrySet()){
							Object key=entry.getKey();
							Object entryValue=entry.getValue();
							ArgElement ae=new ArgElement();
							ae.setCaption(key.toString());
							ae.setName(key.toString());
							ae.setContent("\""+entryValue.toString()+"\"");
							fv.addOutArg(ae);
						}
				   }
				   
				   if(mappings!=null){
					   for(java.util.Map.Entry<Object, Object> entry:mappings.entrySet()){
							// Keys of the mappings map are targets and values are sources.
							Object target=entry.getKey();
							Object source=entry.getValue();
							fv.addMapping(target.toString(), source.toString());
						}
				   }
				   model.setValue(event, fv);
			   }else if("FlowEnd".equals(type)||"FlowClose".equals(type)){
				   FlowEndValue fev=new FlowEndValue();
				   // Value has the form path,key:value,...; for "a/b,x:y, z : w" the path is "a/b"
				   // and the map becomes {x=y, z=w} after trimming.
				   String[] vs=value.split(",");
				   if(vs.length>1){
					   String path=vs[0];
					   Map<String, String> flowEnd=new HashMap<String, String>();
					   // Everything after the first comma is re-split; every piece must contain a
					   // colon, or kv[1] is out of range.
					   String mappingPart=value.substring(value.indexOf(",")+1);
					   String[] vm=mappingPart.split(",");
					   for(int j=0;j<vm.length;j++){
							String[] kv=vm[j].split(":");
							flowEnd.put(kv[0].trim(),kv[1].trim());
						}
					   fev.setPath(path);
					   fev.setFlowEnd(flowEnd);
					   fev.setType(type.substring(4));
				   }else{
					   // A value of "," splits to an empty array, so the whole raw value becomes
					   // the path.
					   fev.setPath(vs.length>0?vs[0]:value);
					   fev.setFlowEnd(new HashMap<String, String>());
					   fev.setType(type.substring(4));
				   }   
				   
				   if(inArgs!=null){
					   for(java.util.Map.Entry<Object, Object> entry:inArgs.entrySet()){
							Object key=entry.getKey();
							Object entryValue=entry.getValue();
							ArgElement ae=new ArgElement();
							ae.setCaption(key.toString());
							ae.setName(key.toString());
							ae.setContent("\""+entryValue.toString()+"\"");
							fev.addInArg(ae);
						}
				   }
				   
				   if(outArgs!=null){
					   for(java.util.Map.Entry<Object, Object> entry:outArgs.entrySet()){
							Object key=entry.getKey();
							Object entryValue=entry.getValue();
							ArgElement ae=new ArgElement();
							ae.setCaption(key.toString());
							ae.setName(key.toString());
							ae.setContent("\""+entryValue.toString()+"\"");
							fev.addOutArg(ae);
						}
				   }
				   
				   if(mappings!=null){
					   for(java.util.Map.Entry<Object, Object> entry:mappings.entrySet()){
							Object target=entry.getKey();
							Object source=entry.getValue();
							fev.addMapping(target.toString(), source.toString());
						}
				   }
				   
				   model.setValue(event, fev);
			   }else if("End".equals(type)||"ends".equals(type)||"end".equals(type)||"Close".equals(type)||"CheckClose".equals(type)){//脚本命令
				   model.setValue(event, new EndValue(value,type));
			   }
		   
		   // Success is reported even when the type matched no branch and nothing was stored.
		   CommandResult result=new CommandResult("success");
		   callback.call(result);
	}
	
	/**
	 * Only null and the empty string count as missing; a blank string such as " " passes.
	 */
	private boolean isNull(String text){
		return (text==null||"".equals(text))?true:false;
	}

}
