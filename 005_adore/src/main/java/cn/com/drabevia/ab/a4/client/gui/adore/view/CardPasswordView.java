/*
 * Wraps a card-password widget, sizing it from the controller's model and passing the
 * keyboard-shuffle option straight through. The height comes from the model's "constraints" map
 * when that map has a height entry, is otherwise 45, and is applied as a pixel CSS height.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.other.CardPassword;

import java.util.HashMap;
import java.util.Map;

public class CardPasswordView extends AbstractView{
  CardPassword cardPassword;
  
  
  /**
   * Constructor
   * @param controller 控制器
   * @param parent 容器
   * @param style 类型
   */
	public CardPasswordView(IController controller,Container parent, int style) {
    cardPassword = new CardPassword(parent, style);
    String height = "45";
    Map<String,String> constraints = (Map)controller.getModel().getValue("constraints");
    // For example, a constraints height of 60 gives the CSS height "60px", while a missing map or
    // height entry keeps 45px.
    if(constraints!=null && constraints.get("height")!=null) height = constraints.get("height");
    Map<String,String> css = new HashMap<String,String>();
    css.put("height", height+"px");
    cardPassword.setCss(css);
    // Tagging the widget with this view under "AWidget" lets code holding the widget map back to
    // its view.
    cardPassword.setData("AWidget", this);
    cardPassword.setDescription(controller.getId());
	}

/* (non-Javadoc)
 * @see cn.com.drabevia.ab.a4.client.gui.adore.view.IView#getContentPane()
 */
  @Override
  public Container getContentPane() {
    return null;
  }

/* (non-Javadoc)
 * @see cn.com.drabevia.ab.a4.client.gui.adore.view.IView#getControl()
 */
  @Override
  public Widget getControl() {
    return cardPassword;
  }
  
  
  

  /**
   * 设置虚拟键盘顺序是否打乱
   * @param outOfOrder true打乱 false不打乱
   */
  public void setKeyboardOutOfOrder(boolean outOfOrder) {
	  // Delegates directly; the widget itself decides how the virtual keyboard is shuffled.
	  cardPassword.setKeyboardOutOfOrder(outOfOrder);
  }
}
