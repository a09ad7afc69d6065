/*
 * Wraps a single BookPage widget, tagged with the controller's id, and returns it as both the
 * control and the content pane.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.BookPage;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

/**
 * 
 * 书页控件
 */
public class BookPageView extends AbstractView
{

	/**
	 * 书页控件
	 */
	private BookPage bookPage;

	/**
	 * 书页控件的构造函数
	 * 
	 * @param controller
	 *            控制器
	 * @param parent
	 *            父容器
	 * @param style
	 *            样式
	 */
	public BookPageView(IController controller, Container parent, int style)
	{
		bookPage = new BookPage(parent, style);
		bookPage.setDescription(controller.getId());
	}

	@Override
	public void dispose()
	{
		// The page widget is released before the inherited dispose runs.
		bookPage.dispose();
		super.dispose();
	}

	@Override
	public Composite getContentPane()
	{
		return bookPage;
	}

	@Override
	public Widget getControl()
	{
		return bookPage;
	}
}
