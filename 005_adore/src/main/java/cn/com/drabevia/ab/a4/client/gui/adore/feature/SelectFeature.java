/*
 * Creates a select view and binds its "text" attribute to a data element through two-way
 * converters. Besides the selected value, the converters store the selection's suffix and full
 * text in the data model under the element key plus "_Suffix_" and "_All_". Array elements keep
 * one slot per index in those entries. The feature also binds the combo item source attributes,
 * comboItems, comboItemsParaFile and comboItemsListName, to keys built from the target id and
 * component id. A modify policy for event type 40 handles user selection: it reverts the change
 * while the panel is busy, otherwise it updates the text, optionally sends a tracking record,
 * queues an "OnSelectionChanged" mission, notifies triggers and may move focus.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.Tracking.Utils.TrackingManager;
import cn.com.drabevia.ab.a4.client.gui.adore.bind.AttributeBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.bind.ValueConverter;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.EventTriggerManager;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.HighLightPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.NormalModifyPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.DirectedFocusTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.util.ADETransferUtil;
import cn.com.drabevia.ab.a4.client.gui.adore.util.SelectUtil;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.SelectView;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.ab.a4.pub.trade.protocol.DataModelKeys;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Select;
import cn.com.drabevia.adore.widget.Widget;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.databinding.UpdateValueStrategy;

public class SelectFeature extends AbstractFeature
{
  private static final String SUFFIX = "_Suffix_";
  private static final String ALL = "_All_";
  private static final Log logger = LogFactory.getLog(SelectFeature.class);
  /**
   * Read once per feature instance with a default of "false"; tracking runs only when the value is
   * exactly "true".
   */
  String OpenTracking = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.client.gui.adore.Tracking", "OpenTracking", "false");

  public IView createView(IController controller, Container parentContentPane)
  {
    int style = 0;
    return new SelectView(controller, parentContentPane, style);
  }

  public void createBindings(IController controller, ComponentBinding componentBinding, final UIModel uiModel, final DataModel dataModel)
  {
    super.createBindings(controller, componentBinding, uiModel, dataModel);
    String localAdeName = uiModel.getLocalADEName();
    if ((localAdeName != null) && (localAdeName.length() > 0)) {
      final DataView dataView = controller.getDomainPanel().getTask().get(DataView.class);
      final String viewAdeName = dataView.viewAde(localAdeName);
      if ((viewAdeName != null) && (viewAdeName.length() > 0)){
        // When the context has no such local value, the null is treated as false.
        Boolean overrideControlDefaultValueWithDataModelValue = (Boolean) controller.getDomainPanel().getContext().getLocal("OverrideControlDefaultValueWithDataModelValue");
        if (overrideControlDefaultValueWithDataModelValue == null)
        {
          overrideControlDefaultValueWithDataModelValue = Boolean.valueOf(false);
        }
        // Both values are computed once and captured by the converters below.
        final String realAdeName = ADETransferUtil.getRealAdeName(viewAdeName);
        final boolean isArray = ADETransferUtil.isArray(realAdeName);
        AttributeBinding ab = componentBinding.createAttributeBinding();
        ab.data(dataModel, realAdeName);
        ab.ui(uiModel, "text");
        ab.setUseDefault(true);
        ab.setOverrideControlDefaultValueWithDataModelValue(overrideControlDefaultValueWithDataModelValue.booleanValue());
        UpdateValueStrategy targetToModel = new UpdateValueStrategy(){
          // Widget to model: selectData holds the value in slot 0, the suffix in slot 1 and the
          // full text in slot 2. For an array element, slot 0 goes through
          // ADETransferUtil.targetToModel and slots 1 and 2 are stored at the element's index.
          // Otherwise, with realAdeName "X", slot 1 is set under "X_Suffix_", slot 2 under
          // "X_All_", and slot 0 is returned.
          public Object convert(Object value) {
            if (isArray) {
              String[] selectData = SelectUtil.getSelectData(uiModel, String.valueOf(value));
              Object result = ADETransferUtil.targetToModel(dataModel, realAdeName, viewAdeName, selectData[0]);
              SelectFeature.this.updateArrayComboData(dataModel, realAdeName, viewAdeName, selectData);
              return result;
            }
            String[] selectData = SelectUtil.getSelectData(uiModel, String.valueOf(value));
            dataModel.set(realAdeName + "_Suffix_", selectData[1]);
            dataModel.set(realAdeName + "_All_", selectData[2]);
            return selectData[0];
          }
        };
        UpdateValueStrategy modelToTarget = new UpdateValueStrategy(){
          // Model to widget: a null value becomes "" before the pieces are looked up. The widget
          // always receives allText[2], the full text, after the suffix and full text entries have
          // been updated the same way as in targetToModel.
          public Object convert(Object value) {
            if (isArray) {
              Object result = ADETransferUtil.modelToTarget(dataModel, realAdeName, viewAdeName, value);
              String[] allText = SelectUtil.getAllText(uiModel, result == null ? "" : result.toString());
              SelectFeature.this.updateArrayComboData(dataModel, realAdeName, viewAdeName, allText);
              return super.convert(allText[2]);
            }
            String[] allText = SelectUtil.getAllText(uiModel, value == null ? "" : value.toString());
            dataModel.set(realAdeName + "_Suffix_", allText[1]);
            dataModel.set(realAdeName + "_All_", allText[2]);
            return super.convert(allText[2]);
          }
        };
        ValueConverter initT2Mcon = new ValueConverter(){
          public Object convert(Object value) {
            // A null value passes through unchanged; anything else is reduced to its prefix by
            // SelectUtil.
            return value == null ? value : SelectUtil.getPrefix(uiModel, value.toString());
          }
        };
        ab.setTargetToModelConverter(initT2Mcon);
        ValueConverter initM2Tcon = new ValueConverter(){
          public Object convert(Object value) {
            // A null value passes through unchanged; anything else is mapped to its display text
            // by SelectUtil.
            return value == null ? value : SelectUtil.getText(uiModel, value.toString());
          }
        };
        ab.setModelToTargetConverter(initM2Tcon);
        ab.commit(targetToModel, modelToTarget);
      }
    }

    // These three bindings are made even when the text binding above is skipped. Each key joins
    // the panel's target id, the component id and the attribute name.
    componentBinding.createAttributeBinding()
      .data(dataModel, 
      DataModelKeys.toUIComponentAttribute(controller.getDomainPanel().getTargetId(), uiModel.getId(), "comboItems"))
      .ui(uiModel, "comboItems").commit();

    componentBinding.createAttributeBinding()
      .data(dataModel, 
      DataModelKeys.toUIComponentAttribute(controller.getDomainPanel().getTargetId(), uiModel.getId(), "comboItemsParaFile"))
      .ui(uiModel, "comboItemsParaFile").commit();

    componentBinding.createAttributeBinding()
      .data(dataModel, 
      DataModelKeys.toUIComponentAttribute(controller.getDomainPanel().getTargetId(), uiModel.getId(), "comboItemsListName"))
      .ui(uiModel, "comboItemsListName").commit();
  }

  public List createPolicies(IController controller)
  {
    List list = super.createPolicies(controller);
    list.add(new NormalModifyPolicy(controller, 40) {
      protected void handleModify(Widget widget, UIModel model, Event event) {
        Select select = (Select)widget;
        DomainPanel domainPanel = getHost().getDomainPanel();
        String oldValue = (String)model.getValue("text");

        // While the panel is busy, the widget is reset to the model's text and nothing else
        // happens. Setting a different text first makes the restore to oldValue an actual change.
        if (domainPanel.isBusy()) {
          select.setText(oldValue + " ");
          select.setText(oldValue);
          return;
        }
        int index = Integer.parseInt((String)event.getValue("selectedIndex"));

        String newValue = select.getItem(index);

        // The displayed item is matched in the view and then reduced to its key with the view's
        // splitor, so the key, not the displayed label, is compared with the model text.
        String newItem = ((SelectView)controller.getView()).searchItem(newValue == null ? "" : newValue);
        newItem = InternationizeUtils.getKey(newItem, ((SelectView)controller.getView()).getSplitor());

        // Picking the item that is already selected skips this block, so no mission is queued and
        // no tracking or notification is sent.
        if ((index == -1) || ((newItem != null) && (!newItem.equals(oldValue))))
        {
          select.setText(index == -1 ? "" : newItem);
          model.setValue("text", index == -1 ? "" : newItem);

          // A cleared selection (index -1) sets the text to "" and returns, which also skips the
          // focus step below.
          if (index == -1) {
            return;
          }

          model.getDataMap().put("hasChangedFlag", "hasChangedFlag");

          // Any exception while building or sending the record is logged and swallowed, so a
          // tracking failure does not stop the mission from being queued.
          if (SelectFeature.this.OpenTracking.equals("true")) {
            try {
              String eleid = (String)model.getValue("id");
              DomainPanel panel = controller.getDomainPanel();
              JSONObject json = new JSONObject();
              json.put("event_type", "trace_ab_trade_filed");
              json.put("tradeid", controller.getDomainPanel().getDomain().getContext().get("TradeID"));
              json.put("tradepath", panel.getDomain().getTadPath());
              json.put("abfPath", panel.getUIPath());
              json.put("trancode", panel.getDomain().getDataModel().get("TrackTradeCode"));
              json.put("eleid", eleid);
              json.put("elename", (String)model.getValue("name"));
              json.put("eletype", "SelectText");
              json.put("elecontent", select.getText());
              json.put("elevalidmsg", "");
              // The timestamp runs from the year to milliseconds, 17 digits in all.
              json.put("time", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
              TrackingManager.getInstance().exec(json);
            } catch (Exception e) {
              SelectFeature.logger.error(e.getMessage(), e);
            }

          }

          // The mission is queued before triggers are notified of the "selection".
          IMission mission = createDomainPanelMission("OnSelectionChanged");
          domainPanel.queueTaskPack(new MissionTaskPack(getHost().getDomainPanel(), mission), QueueType.MAJOR);
          EventTriggerManager.getInstance().notify("selection", event, getHost());
        }
        // The preference defaults to true. Focus moves only when the event's changedFocus is the
        // string "true", and this also happens when the selected key did not change.
        if (PreferencesServiceFactory.getService().getBoolean("Platform", "autoChangeFocus", true)) {
          String changedFocus = (String)event.getValue("changedFocus");
          if ("true".equals(changedFocus))
            domainPanel.queueTaskPack(new DirectedFocusTaskPack(getHost().getDomainPanel(), controller.getId(), true), QueueType.MAJOR);
        }
      }
    });
    list.add(new HighLightPolicy());
    return list;
  }

  /**
   * Writes one element's suffix and full text into the per-index arrays under the "_Suffix_" and
   * "_All_" keys. Short arrays are grown to index + 1 and their existing entries copied. For
   * example, length 2 with index 3 gives length 4, and slot 2 stays null.
   */
  private void updateArrayComboData(DataModel dataModel, String realAdeName, String viewAdeName, String[] allText) {
    int index = ADETransferUtil.getIndex(realAdeName, viewAdeName);
    Object tmp = dataModel.get(realAdeName + "_Suffix_");
    // If the suffix entry is missing or not an array, both arrays are created new, so any earlier
    // content of the full text entry is replaced.
    if ((tmp != null) && ((tmp instanceof Object[]))) {
      Object[] suffixs = (Object[])tmp;
      Object[] allData = (Object[])dataModel.get(realAdeName + "_All_");
      if (suffixs.length <= index) {
        Object[] newObjects = new Object[index + 1];
        System.arraycopy(suffixs, 0, newObjects, 0, suffixs.length);
        suffixs = newObjects;
        Object[] newData = new Object[index + 1];
        System.arraycopy(allData, 0, newData, 0, allData.length);
        allData = newData;
      }
      suffixs[index] = allText[1];
      allData[index] = allText[2];
      dataModel.set(realAdeName + "_Suffix_", suffixs);
      dataModel.set(realAdeName + "_All_", allData);
    } else {
      Object[] suffixs = new Object[index + 1];
      Object[] allData = new Object[index + 1];
      suffixs[index] = allText[1];
      allData[index] = allText[2];
      dataModel.set(realAdeName + "_Suffix_", suffixs);
      dataModel.set(realAdeName + "_All_", allData);
    }
  }
}
