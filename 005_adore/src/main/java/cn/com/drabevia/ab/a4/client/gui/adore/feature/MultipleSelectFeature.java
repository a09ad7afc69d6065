/*
 * Wires a multiple-select component. The "text" attribute is bound to a data-model entry through
 * converters that also keep two companion entries, named by adding "_Suffix_" and "_All_" to the
 * real data name. Four more UI attributes are bound to per-component data keys. For array entries,
 * the companions hold arrays indexed by the element's position, and updateArrayComboData grows
 * them as needed. The selection policy writes the chosen item into "text", queues an
 * "OnSelectionChanged" mission, notifies "selection" triggers, and may queue a focus move.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.bind.AttributeBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.bind.ValueConverter;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.EventTriggerManager;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.NormalModifyPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.DirectedFocusTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.util.ADETransferUtil;
import cn.com.drabevia.ab.a4.client.gui.adore.util.MultipleSelectUtil;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.MultipleSelectView;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a4.pub.trade.protocol.DataModelKeys;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

import org.eclipse.core.databinding.UpdateValueStrategy;

public class MultipleSelectFeature extends AbstractFeature {
	
	/**
	 * Added to the real data name to form the companion keys. The converters store element 1 of
	 * the util arrays under the suffix key and element 2 under the all key.
	 */
	private final static String SUFFIX_POSTFIX = "_Suffix_";
	private final static String ALL_POSTFIX = "_All_";
	
	@Override
	public IView createView(IController controller, Container parentContentPane) {
		int style = 0;
		return new MultipleSelectView(controller, parentContentPane, style);
	}
	
	@Override
	public void createBindings(IController controller,ComponentBinding componentBinding,UIModel uiModel,DataModel dataModel){
		super.createBindings(controller, componentBinding, uiModel, dataModel);
		String localAdeName = uiModel.getLocalADEName();
		if(localAdeName!=null && localAdeName.length()>0){
			DataView dataView = controller.getDomainPanel().getTask().get(DataView.class);
			// If the resolved name is null or empty, the "text" binding is skipped, but the four
			// attribute bindings below still run.
			final String viewAdeName = dataView.viewAde(localAdeName);
			if(viewAdeName!=null && viewAdeName.length()>0){
				final String realAdeName = ADETransferUtil.getRealAdeName(viewAdeName);
				// isArray decides whether the companions are per-element arrays or single values;
				// the values are final because the converter classes capture them.
				final boolean isArray = ADETransferUtil.isArray(realAdeName);
				AttributeBinding ab = componentBinding.createAttributeBinding();
				ab.data(dataModel, realAdeName);
				ab.ui(uiModel, "text");
				ab.setUseDefault(true);
				
				// UI-to-data direction: getMulSelectData splits the UI text into an array; element
				// 0 becomes the stored value, and elements 1 and 2 go to the companions.
				final UpdateValueStrategy targetToModel = new UpdateValueStrategy() {
					@Override
					public Object convert(Object value) {
						if(isArray){
							String[] selectData = MultipleSelectUtil.getMulSelectData(uiModel, String.valueOf(value));
							// For an array entry, element 0 is converted for the addressed
							// element, and the companion slots at that element's index are
							// updated, not the whole arrays.
							Object result = ADETransferUtil.targetToModel(dataModel, realAdeName, viewAdeName, selectData[0]);
							updateArrayComboData(dataModel, realAdeName, viewAdeName, selectData);
							return result;
						}
						String[] selectData = MultipleSelectUtil.getMulSelectData(uiModel, String.valueOf(value));
						// For a non-array entry, each conversion overwrites both companions with
						// plain strings.
						dataModel.set(realAdeName+SUFFIX_POSTFIX, selectData[1]);
						dataModel.set(realAdeName+ALL_POSTFIX, selectData[2]);
						return selectData[0];
					}
					
				};
				// Data-to-UI direction: getAllText builds the same three-part array. Element 2
				// becomes the displayed text, so both directions keep the companions in step
				// whichever side changes.
				final UpdateValueStrategy modelToTarget = new UpdateValueStrategy() {
					@Override
					public Object convert(Object value) {
						if(isArray){
							Object result = ADETransferUtil.modelToTarget(dataModel, realAdeName, viewAdeName, value);
							// The value for the element is assumed to be a String by this cast.
							String[] allText = MultipleSelectUtil.getAllText(uiModel, (String) result);
							updateArrayComboData(dataModel, realAdeName, viewAdeName, allText);
							return super.convert(allText[2]);
						}
						String[] allText = MultipleSelectUtil.getAllText(uiModel, (String) value);
						dataModel.set(realAdeName+SUFFIX_POSTFIX, allText[1]);
						dataModel.set(realAdeName+ALL_POSTFIX, allText[2]);
						return super.convert(allText[2]);
					}
				};
				// Null passes through unchanged; any other value is reduced by getPrefix on its
				// string form.
				ValueConverter initT2Mcon = new ValueConverter() {
					@Override
					public Object convert(Object value) {
						return value ==null ? value : MultipleSelectUtil.getPrefix(uiModel, value.toString());
					}
				};
				
				ab.setTargetToModelConverter(initT2Mcon);
				ab.commit(targetToModel, modelToTarget);
				
			}
		}
		
		// These bindings run even with no local name. Each data key is built from the domain
		// panel's target id, the component id and the attribute name.
		componentBinding.createAttributeBinding().data(dataModel, DataModelKeys.toUIComponentAttribute(controller.getDomainPanel().getTargetId(), uiModel.getId(), "comboItems")).ui(uiModel, "comboItems").commit();
		componentBinding.createAttributeBinding().data(dataModel, DataModelKeys.toUIComponentAttribute(controller.getDomainPanel().getTargetId(), uiModel.getId(), "mulComboItemsParaFile")).ui(uiModel, "mulComboItemsParaFile").commit();
		componentBinding.createAttributeBinding().data(dataModel, DataModelKeys.toUIComponentAttribute(controller.getDomainPanel().getTargetId(), uiModel.getId(), "mulComboItemsListName")).ui(uiModel, "mulComboItemsListName").commit();
		componentBinding.createAttributeBinding().data(dataModel, DataModelKeys.toUIComponentAttribute(controller.getDomainPanel().getTargetId(), uiModel.getId(), "requisite")).ui(uiModel, "requisite").commit();
		
	}
	private void updateArrayComboData(DataModel dataModel, final String realAdeName, final String viewAdeName, final String[] allText) {
		// getIndex gives the element's slot; both companion arrays must have at least index+1
		// entries.
		int index = ADETransferUtil.getIndex(realAdeName, viewAdeName);
		Object tmp = dataModel.get(realAdeName+SUFFIX_POSTFIX);
		// The existing companion is updated only if it is already an Object[]; otherwise, for
		// example after the non-array path stored a string, fresh arrays replace it.
		if(tmp!=null && tmp instanceof Object[]){
			Object[] suffixs = (Object[]) tmp;
			// The "_All_" array is assumed to exist whenever the suffix array does; it is copied
			// using its own length.
			Object[] allData = (Object[]) dataModel.get(realAdeName+ALL_POSTFIX);
			// Example: existing arrays of length 2 and index 3 give new arrays of length 4. Slots
			// 0–1 are copied, slot 2 stays null, and slot 3 is set below.
			if(suffixs.length<=index){
				Object[] newObjects = new Object[index+1];
				System.arraycopy(suffixs, 0, newObjects, 0, suffixs.length);
				suffixs = newObjects;
				Object[] newData = new Object[index+1];
				System.arraycopy(allData, 0, newData, 0, allData.length);
				allData = newData;
			}
			suffixs[index] = allText[1];
			allData[index] = allText[2];
			// Setting both arrays back is needed when they were replaced by larger copies.
			dataModel.set(realAdeName+SUFFIX_POSTFIX, suffixs);
			dataModel.set(realAdeName+ALL_POSTFIX, allData);
		}else{
			// Fresh arrays hold only the addressed slot; every other slot is null.
			Object[] suffixs = new Object[index+1];
			Object[] allData = new Object[index+1];
			suffixs[index] = allText[1];
			allData[index] = allText[2];
			dataModel.set(realAdeName+SUFFIX_POSTFIX, suffixs);
			dataModel.set(realAdeName+ALL_POSTFIX, allData);
		}
	}
	
	@Override
	public List createPolicies(IController controller) {
		List list = super.createPolicies(controller);
		list.add(new NormalModifyPolicy(controller, 40) {

			@Override
			protected void handleModify(Widget widget, UIModel model, Event event) {
				String oldValue = (String) model.getValue("text"); 
				String value = (String) event.getValue("selectedIndex");
				// A missing "selectedIndex" is treated as "", which clears the selection.
				value = value == null ? "" : value;
				// searchItem returns the item text for the value, or null when nothing matches.
				String newItem = ((MultipleSelectView) this.getHost().getView()).searchItem(value);
				
				// "" clears "text" and returns. A found item that differs from the current text is
				// stored, then the mission and notification follow. A null or unchanged item skips
				// straight to the focus check; for example, reselecting the current item queues no
				// mission.
				if ("".equals(value) || (newItem != null && !newItem.equals(oldValue))) {
					model.setValue("text", "".equals(value) ? "" : newItem);
					if ("".equals(value)) {
						// Returning here also skips the focus step for a clear.
						return;
					}
					IMission mission = this.createDomainPanelMission("OnSelectionChanged");
					this.getHost().getDomainPanel().queueTaskPack(new MissionTaskPack(this.getHost().getDomainPanel(), mission), QueueType.MAJOR);
					
					EventTriggerManager.getInstance().notify("selection",event,this.getHost());
				}
				// The focus move is queued only for the string "true", and whether or not the
				// selection changed.
				String changedFocus = (String) event.getValue("changedFocus");
				if ("true".equals(changedFocus)) {
					this.getHost().getDomainPanel().queueTaskPack(new DirectedFocusTaskPack(this.getHost().getDomainPanel(), controller.getId(), true), QueueType.MAJOR);
				}
			}
			
		});
		return list;
	}

}
