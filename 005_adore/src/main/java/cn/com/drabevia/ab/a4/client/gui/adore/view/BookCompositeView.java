/*
 * Drives a paged container that shows one page at a time and keeps the model field selIndex, the
 * widget's selected page and the pages' visibility in step. A selection change writes selIndex
 * first and then switches the widget page. It then hides the other pages, may move focus into the
 * newly shown page, and shows message panels only under the selected page. Pages are matched by
 * position between book.getChildren() and the controller's children, so both lists must keep the
 * same order.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.TraverseUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.BookComposite;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

/**
 * 
 * 书本容器的VIEW
 */
public class BookCompositeView extends AbstractView
{
	/**
	 * 书本容器
	 */
	private BookComposite book;

	/**
	 * 书本容器构造函数
	 * 
	 * @param controller
	 *            书本容器的控制器
	 * @param parent
	 *            父容器
	 * @param style
	 *            样式
	 */
	public BookCompositeView(IController controller, Container parent, int style)
	{
		book = new BookComposite(parent, style);
		book.setDescription(controller.getId());
	}

	@Override
	public void dispose()
	{
		book.dispose();
		super.dispose();
	}

	@Override
	public Composite getContentPane()
	{
		return book;
	}

	@Override
	public Widget getControl()
	{
		return book;
	}

	@Override
	public void refresh(String fieldId)
	{

		super.refresh(fieldId);

		RefreshDelegator.refreshDisableMouse(book, controller.getModel(), fieldId);

		RefreshDelegator.refreshRowCss(book, controller.getModel(), fieldId);

		// This runs on a full refresh (null fieldId) or on a selIndex change. The value falls back
		// to selectedIndex and then to 0. So a model holding only selectedIndex 2 opens page 2,
		// and setSelectionIndex then stores selIndex 2 for later refreshes.
		if (fieldId == null || "selIndex".equals(fieldId))
		{
			Integer value = (Integer) getModel().getValue("selIndex");

			if (value == null)
			{
				value = (Integer) getModel().getValue("selectedIndex");
			}

			if (value == null)
			{
				value = 0;
			}

			setSelectionIndex(value);
		}

	}

	/**
	 * 刷新window映射的容器的widget, 重写AbstractView的 该方法的目的是为了屏蔽刷新儿子节点的方式
	 * 当刷新BookComposite时候跳入该方法 这里对指定的属性进行刷新
	 */
	@Override
	public void refreshViewWithChildren(String fieldId)
	{
		// Calls refresh with selIndex so that only the selection is reapplied, rather than
		// refreshing each child view.
		refresh("selIndex");
	}

	@MethodInfo(caption = "获取显示书页的下标", returnCaption = "返回值类型为int,下标从0开始")
	public int getSelectionIndex()
	{
		Integer i = (Integer) getModel().getValue("selIndex");

		i = i == null ? 0 : i;

		return i;
	}

	@MethodInfo(caption = "翻到第index页，index从0开始", returnCaption = "返回值类型为void")
	public void setSelectionIndex(@ArgsInfo(caption = "翻到第index页，index从0开始", name = "index")
	int index)
	{
		// Negative indexes are ignored before anything is written to the model.
		if (index < 0)
		{
			return;
		}
		// 先设置model,再切换页面
		getModel().setValue("selIndex", index);
		book.selectByIndex(index);
		// 切换页面时调整各页的可见性和焦点
		intervenedChildWidget(index);

		// This call must come after the model update, because searchTradePanel reads the selection
		// back through getSelectionIndex.
		searchTradePanel(controller);
	}

	/**
	 * 遍历书本容器中的业务面板
	 * 
	 * @param controller
	 *            书本容器的控制器
	 */
	private void searchTradePanel(IController controller)
	{
		List<IController> childrenController = controller.getChildren();

		// Child controller i is treated as page i, so only the controller at the selected position
		// has its message panels shown.
		int selectedInex = getSelectionIndex();

		for (int i = 0; i < childrenController.size(); i++)
		{
			if (selectedInex == i)
			{
				handleDomainPanelMessage(childrenController.get(i), true);
			}
			else
			{
				handleDomainPanelMessage(childrenController.get(i), false);
			}
		}
	}

	/**
	 * 控制业务面板消息提示面板的显示，隐藏
	 * 
	 * @param controller
	 *            控制器
	 * @param isShow
	 *            true为显示，false为隐藏
	 */
	private void handleDomainPanelMessage(IController controller, boolean isShow)
	{
		List<IController> childrenController = controller.getChildren();

		for (IController childController : childrenController)
		{
			List<IController> controllers = childController.getChildren();

			// 如果是多个业务面板的window
			if (childController.getView() instanceof MultiPanelCompositeView)
			{
				MultiPanelCompositeView view = (MultiPanelCompositeView) childController.getView();

				if (isShow)
				{
					view.showNeedMessageWindow();
				}
				else
				{
					view.hideAllMessageWindow();
				}

			}

			// 如果是单个业务面板的window
			else if (childController.getView() instanceof SinglePanelCompositeView)
			{
				SinglePanelCompositeView singlePanelView = (SinglePanelCompositeView) childController.getView();

				Domain singleDomain = singlePanelView.getChildDomain();

				if (singleDomain != null)
				{
					singleDomain.hideBox(isShow);
					singleDomain.hideMessageBox(isShow);
				}
			}

			else
			{
				if (controllers != null && !controllers.isEmpty())
				{
					handleDomainPanelMessage(childController, isShow);
				}
			}

		}
	}

	@MethodInfo(caption = "翻到容器对应ID所在的页", returnCaption = "返回值类型为void")
	public void setSelection(@ArgsInfo(caption = "翻到widgetID容器所在的页", name = "widgetID")
	String widgetID)
	{
		if (widgetID == null || widgetID.isEmpty())
		{
			return;
		}
		// Only direct child controllers are compared. The first one whose id equals widgetID
		// decides the page; with no match the selection stays unchanged.
		List<IController> children = getController().getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			if (widgetID.equals(children.get(i).getId()))
			{
				setSelectionIndex(i);
				break;
			}
		}
	}

	/**
	 * 调整子页面的可见性，只显示选中页。<br>
	 * 选中页由隐藏变为显示时，视焦点所在位置将焦点移到其底层第一个子控件。
	 * 
	 * @param index
	 *            当前选中索引
	 */
	private void intervenedChildWidget(int index)
	{
		String focusingId = null;
		boolean isIntervened = false;
		List<Widget> children = book.getChildren();
		if (index < 0 || index >= children.size())
		{
			return;
		}

		// When nothing holds the focus, isIntervened starts true so the newly shown page can take
		// focus. Otherwise it becomes true only if the focused controller lies inside one of the
		// pages.
		DomainPanel dp = getController().getDomainPanel();
		String focusedId = dp.getFocusedId();
		IController focusedCtrl = null;
		if (focusedId != null)
		{
			focusedCtrl = dp.findControllerById(focusedId);
		}
		else
		{
			isIntervened = true;
		}

		for (int i = 0; i < children.size(); i++)
		{
			Widget child = children.get(i);
			IController childCtrl = getController().getChildren().get(i);
			if (i == index)
			{
				// Focus is planned only when the selected page was hidden before, so reselecting
				// the page already on screen leaves the focus where it is.
				if (!child.isVisible())
				{
					child.setVisible(true);
					focusingId = TraverseUtils.getBottomFirstChild(childCtrl).getId();
				}
			}
			else
			{
				// While the whole book is hidden, every unselected page is hidden whatever its own
				// visibility flag says.
				if (child.isVisible() || (!book.isVisible()))
				{
					child.setVisible(false);
				}
			}
			if (focusedCtrl != null)
			{
				IController ctrl = focusedCtrl;
				// Walks up from the focused controller. ctrl ends equal to childCtrl if the focus
				// is inside this page, or null otherwise.
				while (ctrl != null && childCtrl != ctrl)
				{
					ctrl = ctrl.getParent();
				}
				// Once any page is found to hold the focus, the value stays true.
				isIntervened = isIntervened || ctrl == childCtrl;
			}
		}

		if (isIntervened && focusingId != null && dp != null)
		{
			dp.setFocusingId(focusingId);
			dp.setFocusedId(focusingId);
		}
	}

}
