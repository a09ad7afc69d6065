/*
 * Builds a text input control from its UI model and ties its "text" value to a data model entry
 * through a picture format. createView normalizes the model's picture and sets style bits from the
 * password and alignment values. It also stores "isNum" and "realPicture", which the bindings and
 * the modify policy read later. createBindings converts values in both directions, validating
 * against realPicture and popping up prompts. The modify policy copies typed text into the model,
 * queues a "Modify" mission when the amount crosses a modifyRange bound, can move focus once the
 * field is full, and sends tracking records when OpenTracking is "true".
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.Tracking.Utils.TrackingManager;
import cn.com.drabevia.ab.a4.client.gui.adore.bind.AttributeBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.bind.ValueConverter;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.picture.exception.OverLengthException;
import cn.com.drabevia.ab.a4.client.gui.adore.picture.util.PictureUtil;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.HighLightPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.NormalModifyPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.DirectedFocusTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.util.ADETransferUtil;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TextView;
import cn.com.drabevia.ab.a4.pub.communication.LogMasker;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Text;
import cn.com.drabevia.adore.widget.Widget;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.databinding.UpdateValueStrategy;

public class TextFeature extends AbstractFeature {

	private final static Log logger = LogFactory.getLog(TextFeature.class);
	
	/**
	 * The preference is read once when the feature object is created; only the exact string "true"
	 * turns tracking on, both in the modify policy and in the display-side validation failure
	 * path.
	 */
	String OpenTracking = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.client.gui.adore.Tracking", "OpenTracking", "false");
	
	@Override
	public IView createView(IController controller, Container parentContentPane) {
		int style = 0;
		Boolean password = (Boolean) controller.getModel().getValue("password");
		String picture = (String) controller.getModel().getValue("picture");
		//是否做定制化的X,m转换
		boolean replacePictureX2m=Boolean.valueOf(PreferencesServiceFactory.getService().getBoolean("cn.com.drabevia.ab.a4.client.gui.adore.huishang", "replacePictureX2m", false));
		// With this preference on, every X in the picture becomes m, so "XX9" becomes "mm9"; the
		// picture, changed or not and possibly null, is written back either way.
		if (replacePictureX2m && picture != null && picture.contains("X")) {
			picture = picture.replaceAll("X", "m");
		}
		controller.getModel().setValue("picture", picture);
		
		// When the password flag is set, style gains bit 0x80 and the resolved real ADE name of
		// the bound field is added to LogMasker as a key for this trade id.
		if (password != null && password.booleanValue()) {
			style |= 0x80;
			//添加pin码 ADE
			String value = controller.getModel().getLocalADEName();
			if (value != null && value.length() > 0) {
				DataView dataView = controller.getDomainPanel().getTask().get(DataView.class);
				value = dataView.viewAde(value);
				if (value != null && value.length() > 0) {
					value = ADETransferUtil.getRealAdeName(value);
					
					String tradeId = controller.getDomainPanel().getDomain().getTradeId();
					LogMasker.addTradeKey(tradeId,value);
				}
			}
		}
		// Alignment only counts when there is no picture: a model value of 1, 4 or 2 adds style
		// bit 2, 4 or 8, and other values add nothing. The value may be an Integer or anything
		// whose text parses as one, so "4" adds bit 4.
		if (picture == null || "".equals(picture.trim())) {
			Object horizontalAlignment=controller.getModel().getValue("horizontalAlignment");
			if (horizontalAlignment != null) {
				int _ha=horizontalAlignment instanceof Integer?((Integer)horizontalAlignment).intValue():Integer.parseInt(""+horizontalAlignment);
				if (1 == _ha) {
					style |=  2;
				} else if (4 == _ha) {
					style |= 4;
				} else if (2 == _ha) {
					style |= 8;
				}
			}
		}
		if(picture!=null&&!"".equals(picture.trim())){
			// From here on the model holds the quoted picture, and initNum and initRealPicture
			// both read that quoted form.
			picture = PictureUtil.addPictureQuote(picture);
			controller.getModel().setValue("picture", picture);
			detectPicture(picture);
			
			initNum(picture, controller);
			initRealPicture(controller.getModel());
		}
		return new TextView(controller, parentContentPane, style);
	}
	
	/**
	 * Used for array-typed ADE names: each text control maps to one element of the array, found by
	 * the index that ADETransferUtil derives from the real and view names.
	 */
	private void createAdeArrayBindings(final AttributeBinding ab,final UIModel uiModel,final DataModel dataModel,final String realAdeName,final String viewAdeName){
		UpdateValueStrategy t2m=new UpdateValueStrategy(){
			@Override
			public Object convert(Object value) {
				String picture = (String) uiModel.getValue("realPicture");
				// Text to model: the typed text is parsed under realPicture, and the result is
				// placed into the model value through targetToModel.
				Object real = PictureUtil.getValue((String)value,picture);
				
				return ADETransferUtil
						.targetToModel(
								dataModel,realAdeName,viewAdeName,real);
			}	
		};
		UpdateValueStrategy m2t=new UpdateValueStrategy(){
			@Override
			public Object convert(Object value) {
				String picture = (String) uiModel.getValue("realPicture");
				// Model to text: modelToTarget picks this control's element. A non-blank element
				// with a picture is parsed and formatted for display, and the parsed value is
				// written back into the array at its index, so the data model holds the normalized
				// form.
				Object o = ADETransferUtil
						.modelToTarget(
								dataModel,realAdeName,viewAdeName,value);
								
				if (picture != null && picture.trim().length() != 0
						&& o != null && o.toString().trim().length() != 0) {
					//获取真实的值
					Object real=PictureUtil.getValue4dm(o+"",picture);
					String text=String.valueOf(real);
					try {
						o = PictureUtil.formatValue(text, picture);
						// The model value must be an Object[] here, because it is cast and written
						// into.
						int _index=ADETransferUtil.getIndex(realAdeName,viewAdeName);
						((Object[])value)[_index]=real;
						//设置值
						ab.getDataValue().setValue(value);
					} catch (OverLengthException e) {
						// Text too long for the picture clears the element and the data value,
						// then throws so that the update fails.
						o = "";
						int _index=ADETransferUtil.getIndex(realAdeName,viewAdeName);
						((Object[])value)[_index]=o;
						//设置值
						ab.getDataValue().setValue(value);
						throw new IllegalArgumentException("文本长度大于格式化长度");
					} catch (Exception e) {
						
					}
				}
				return super.convert(o);
			}
		};
		
		// Applied before commit: null stays null, arrays and Lists pass through whole, and single
		// values go through targetToModel like typed text.
		ValueConverter initT2Mcon=new ValueConverter(){

			@Override
			public Object convert(Object value) {
				if(value==null)
					return null;
				if(value.getClass().isArray()||value instanceof List)
					return value;
				else
					return ADETransferUtil
						.targetToModel(
								dataModel,realAdeName,viewAdeName,value);
			}
			
		};
		ab.setTargetToModelConverter(initT2Mcon);
		ab.commit(t2m,m2t);
	}
	private void createAdeBindings(final IController controller,final AttributeBinding ab,final UIModel uiModel,final DataModel dataModel,final String realAdeName,final String viewAdeName){
		UpdateValueStrategy t2m=new UpdateValueStrategy(){
			@Override
			public Object convert(Object value) {
				String picture = (String) uiModel.getValue("realPicture");
				// A null picture, or one containing "!", skips validation. On a validation
				// message, the prompt is shown later on the display thread, the UI value is
				// cleared and an empty string goes to the model.
				if(picture != null && !picture.contains("!")){
					String tip=PictureUtil.validate((String)value,picture);
					if(tip!=null){
						popupPrompt(controller,tip);
						ab.getUIValue().setValue("");
						return "";
					}
				}
				
				
				Object real = PictureUtil.getValue((String)value,picture);
				return real;
			}	
		};
		UpdateValueStrategy m2t=new UpdateValueStrategy(){
			@Override
			public Object convert(Object value) {
				// 如果值为比较特殊的情况下，需要将值进行转换
				
				if (value == null) {
					// A null model value is treated as empty text before validation.
					value = "";
				}
				String s = String.valueOf(value);
				value = s;
				String picture = (String) uiModel.getValue("realPicture");
				String tip=PictureUtil.validate(s, picture);
				if(tip!=null){
					popupPrompt(controller,tip);
					// A failed validation is reported to TrackingManager with the field id, name,
					// content and message; any error while building or sending the record is only
					// logged.
					if(OpenTracking.equals("true")){
						try{
				        	String eleid=(String) uiModel.getValue("id");
				    		DomainPanel domainPanel  = controller.getDomainPanel();
				    		JSONObject json=new JSONObject();
							json.put("event_type","trace_ab_trade_filed");
							json.put("tradeid",controller.getDomainPanel().getDomain().getContext().get("TradeID"));
				    		json.put("tradepath", domainPanel.getDomain().getTadPath());
				    		json.put("abfPath", domainPanel.getUIPath());
				    		json.put("trancode", domainPanel.getDomain().getDataModel().get("TrackTradeCode"));
				    		json.put("eleid", eleid);
				    		json.put("elename", (String) uiModel.getValue("name"));
				    		json.put("eletype", "Text");
				    		json.put("elecontent", (String) value);
				    		json.put("elevalidmsg", tip);
				    		json.put("time", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
				    		TrackingManager.getInstance().exec(json);
						}catch (Exception e) {
				       	   logger.error(e.getMessage(),e);  
				        }
					}
				
					// Both the data model and the display end up empty when the model value fails
					// the picture.
					ab.getDataValue().setValue("");
					
					return "";
				}
				
				// Blank values are also formatted when PictureUtil.isEmptyNumToZero() is true; the
				// data model is then overwritten with the parsed value so that it matches the
				// formatted display.
				if (picture != null && picture.trim().length() != 0
						&& value != null&&(PictureUtil.isEmptyNumToZero()||value.toString().trim().length()!=0)
						) {
					//获取真实的值
					Object real=PictureUtil.getValue4dm(String.valueOf(value),picture);
					try {
						value = PictureUtil.formatValue(real+"", picture);
						ab.getDataValue().setValue(real);
					} catch (OverLengthException e) {
						value = "";
						//设置值
						ab.getDataValue().setValue(value);
						// Text longer than the picture allows clears the data value and throws
						// instead of being displayed.
						throw new IllegalArgumentException("文本长度大于格式化长度");
					} catch (Exception e) {
						
					}
				}
				return super.convert(value);
			}
		};
		ab.commit(t2m,m2t);
	}

	public void createBindings(final IController controller, ComponentBinding componentBinding, final UIModel uiModel, final DataModel dataModel){
		
		super.createBindings(controller, componentBinding, uiModel, dataModel);
		// Bindings are made only when the local ADE name resolves to a non-empty view name through
		// the task's DataView.
		String value = uiModel.getLocalADEName();
		if (value != null && value.length() > 0) {
			DataView dataView = controller.getDomainPanel().getTask().get(DataView.class);
			value = dataView.viewAde(value);
			if (value != null && value.length() > 0) {
				Boolean overrideControlDefaultValueWithDataModelValue=(Boolean) controller.getDomainPanel().getContext()
						.getLocal("OverrideControlDefaultValueWithDataModelValue");
				// A missing context entry counts as false.
				if(overrideControlDefaultValueWithDataModelValue==null) overrideControlDefaultValueWithDataModelValue=false;
					AttributeBinding ab = componentBinding.createAttributeBinding();
	
					final String realAdeName  = ADETransferUtil.getRealAdeName(value);
					ab.data(dataModel, realAdeName);
					// The data model's real ADE entry is bound to the UI model's "text" attribute,
					// with defaults enabled.
					ab.ui(uiModel, "text");
					ab.setUseDefault(true);
					ab.setOverrideControlDefaultValueWithDataModelValue(overrideControlDefaultValueWithDataModelValue);
					boolean isArray=ADETransferUtil.isArray(realAdeName);
					// Array ADE names get element-wise conversion; all others get scalar
					// conversion with validation prompts.
					if(isArray){
						createAdeArrayBindings(ab,uiModel,dataModel,realAdeName,value);
					}else{
						createAdeBindings(controller,ab,uiModel,dataModel,realAdeName,value);
					}
			}
		}
	}
	
	@Override
	public List createPolicies(final IController controller) {
		List list = super.createPolicies(controller);
		NormalModifyPolicy modify = new NormalModifyPolicy(controller) {

			@Override
			protected void handleModify(Widget control, UIModel uiModel, Event event) {
				Text c = (Text) control;
				
				// Changes on a hidden control are ignored entirely, including the model update.
				if(!c.isVisible())
					return;
				
				// old is read before the model is overwritten, so that the range check below can
				// compare the old and new amounts.
				String old = (String) uiModel.getValue("text");
				uiModel.setValue("text", c.getText());
				uiModel.getDataMap().put("hasChangedFlag", "hasChangedFlag");
				// Every visible modification is tracked when tracking is on, with an empty
				// validation message.
				if(OpenTracking.equals("true")){
					try{
			        	String eleid=(String) uiModel.getValue("id");
			    		DomainPanel domainPanel  = controller.getDomainPanel();
			    		JSONObject json=new JSONObject();
						json.put("event_type","trace_ab_trade_filed");
						json.put("tradeid",controller.getDomainPanel().getDomain().getContext().get("TradeID"));
			    		json.put("tradepath", domainPanel.getDomain().getTadPath());
			    		json.put("abfPath", domainPanel.getUIPath());
			    		json.put("trancode", domainPanel.getDomain().getDataModel().get("TrackTradeCode"));
			    		json.put("eleid", eleid);
			    		json.put("elename", (String) uiModel.getValue("name"));
			    		json.put("eletype", "Text");
			    		json.put("elecontent", c.getText());
			    		json.put("elevalidmsg", "");
			    		json.put("time", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
			    		TrackingManager.getInstance().exec(json);
					}catch (Exception e) {
			       	   logger.error(e.getMessage(),e);  
			        }
				}
				if(uiModel.getValue("modifyRange")!=null){
					String textModifyRange=(String) uiModel.getValue("modifyRange");
					String picture =(String) uiModel.getValue("realPicture");
					int oldRangeIndex=-1;
					if(old!=null&&!old.equals("")){
						oldRangeIndex=getRangeByAmount(textModifyRange,PictureUtil.getValue(old, picture));
					}
					// A current text that is empty or not a number under the picture (such as a
					// lone sign while typing) counts as range -1 too.
					int currRangeIndex=getRangeByAmount(textModifyRange,PictureUtil.getValue(c.getText(), picture));
					// A mission fires only when the amount moves into another range. With
					// modifyRange "20,50,100", going from 15 (index 0) to 35 (index 1) queues
					// "Modify" with range 1, while going from 35 to 45 stays at 1 and queues
					// nothing; an empty old text counts as -1.
					if(oldRangeIndex!=currRangeIndex)
					{
						IMission mission=createDomainPanelMission("Modify");
						DomainPanel domainPanel=getHost().getDomainPanel();
						
						mission.putArg("range", currRangeIndex);
						MissionTaskPack pack=new MissionTaskPack(domainPanel,mission);
						domainPanel.queueTaskPack(pack,QueueType.MAJOR);
					}
					
				
                 }
				boolean traverseOnFill = PreferencesServiceFactory.getService().getBoolean("cn.com.drabevia.ab.a4.client.gui.adore", "fillAutoFocusing", false);
				if(traverseOnFill){
					int maxLength =  uiModel.getValue("maxLength")==null?0:(Integer)uiModel.getValue("maxLength");
					// The field is full by length when maxLength is set, is nonzero and equals the
					// text length.
					boolean realPictureIsFillControl = maxLength == 0 ? false:maxLength==c.getText().length();
					
					String realPicture = (String) uiModel.getValue("realPicture");
					boolean picturePictureIsFillControl = false;
					if(realPicture!=null&&!"".equals(realPicture)){	
						int textLength = c.getText().length();
						
						// The field is full by picture when the text length equals the realPicture
						// length, except that a picture with a "." after position 0 is not checked
						// when the text starts with "0"; realPicture "999" with text "123" counts
						// as full.
						if((realPicture.contains(".")&&realPicture.indexOf(".")!=0&&!c.getText().startsWith("0"))||!realPicture.contains(".")){
							picturePictureIsFillControl = realPicture.length()==textLength	?true:false;
							logger.debug("realPicture:"+realPicture+" textLength:"+textLength);
						}
						// Focus moves only inside this block, so a field with no realPicture never
						// advances, even when maxLength is reached.
						if(realPictureIsFillControl || picturePictureIsFillControl){
							getHost().getDomainPanel().queueTaskPack(new DirectedFocusTaskPack(getHost().getDomainPanel(), controller.getId(), true), QueueType.MAJOR);
							
						}
					}
				}
			}

			
			

		};
		list.add(modify);
		list.add(new HighLightPolicy());
		
		return list;
	}
	/**
	 * Only logs an error for suspect pictures and changes nothing for the caller: quoted pictures
	 * are skipped, and a picture with a comma or a dot, or one made only of more than two digits,
	 * is logged.
	 */
	private void detectPicture(String s){
		if(s==null||s.length()<=0)
			return;
		int _index=s.indexOf('"');
		//存在引号，不检验
		if(_index>=0)
			return;
		//存在逗号或点，为非法picture
		if(s.indexOf(',')>=0||s.indexOf('.')>=0){
			logger.error("非法的picutre:"+s);
			s="";
		}
		
		boolean allnum=true;
		for(int i=0;i<s.length();i++){
			char c=s.charAt(i);
			if(! (c>='0' && c<='9')){
				allnum=false;
				break;
			}
		}
		
		if(allnum&&s.length()>2){
			logger.error("非法的picutre:"+s);
		}
		
	}
	/**
	 * 判断是否未数字的picture
	 * @param picture
	 * @param controller
	 */
	private void initNum(String picture,IController controller){
		boolean isNum = true;
		if(picture==null||picture.length()<=0)
			return;
		// Dashes are dropped first; a picture with exactly one character between its first and
		// last quotes is reduced to that character, so a quoted A becomes "A".
		picture = picture.replaceAll("-", "");
		String front = "^AN!CFX";
		if(picture.indexOf('"')!=-1){
			int end=picture.lastIndexOf('"');
			int start=picture.indexOf('"');
			if(end-start==2){
				picture =picture.substring(start+1, end);
			}
		}
		// Any of the characters ^, A, N, !, C, F or X anywhere marks the picture as non-numeric;
		// otherwise isNum stays true.
		for(int i=0;i<front.length();i++){
			if(picture.indexOf(front.charAt(i))!=-1){
				isNum=false;
				break;
			}
		}
		controller.getModel().setValue("isNum",isNum);
	}
	private void initRealPicture(UIModel uiModel){
		String temp=(String) uiModel.getValue("picture");
		if(temp==null)
			return;
		// realPicture is derived from the picture and maxLength, and it is written only when it
		// differs from the stored value.
		temp = PictureUtil.getRealPicture(temp, (Integer) uiModel.getValue("maxLength"));
		if(temp!=null&&!temp.equals(uiModel.getValue("realPicture")))
			uiModel.setValue("realPicture",temp);
	}
	private void popupPrompt(final IController controller,final String tip){
		// The prompt is queued with asyncExec, so callers return before it appears, and the widget
		// call runs on the display thread.
		AdoreDisplay.getDefault().asyncExec(new Runnable(){
			public void run() {
				controller.getView().getControl().popupPrompt(tip);
				
			}
		});
		
	}
	/**
	 * 获取金额在modifyRange中的位置，
	 * @param modifyRange
	 * @param text 金额文本
	 * @return
	 * 例如 modifyRange为20,50,100
	 * value 15;return 0;
	 * value 35 return 1;
	 * value 101 return 3;
	 * 如果值> modifyRange 的最后一个值 则返回modifyRange的长度
	 * 金额文本为空或不是数字（如只有符号）时返回-1
	 */
	private int  getRangeByAmount(String modifyRange,String text){
		double value;
		try{
			value=Double.valueOf(text);
		}catch(NumberFormatException e){
			return -1;
		}
		String[] range=modifyRange.split( ",");
		if(range.length<1)
			return -1;
		for(int i=0;i<range.length;i++){
			String temp=range[i];
			double amount=Double.valueOf(temp);
			// The comparison is strict, so an amount equal to a bound falls into the next range:
			// 20 with "20,50,100" gives 1.
			if(value<amount)
				return i;
		}
		
		return range.length;
	}


}
