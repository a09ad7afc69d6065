/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.interfaces;

import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

public interface IPagination {

	public String getCurrentPageSign();

	public Integer getLength();

	public Integer getMaxPageBlockNumber();

	public Integer getSelectedIndex();

	public Widget getWidget();

	public void setDataNumber(Integer dataNumber);

	public void setFontSize(Integer fontSize);

	public void setLength(Integer length);

	public void setMaxPageBlockNumber(Integer number);

	public void setNodeDisplay(List<String> pageName, List<String> attributes);

	public void setNodeEnabled(List<String> pageName, List<String> attributes);

	public void setSelectedIndex(Integer index);
}
