/*
 * Wraps a search text widget and caches its current text in this view. Two widget events each copy
 * the event's "text" value into the cache, and setText updates both cache and widget, so getText
 * never queries the widget.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.jiangnan.SearchText;

import java.util.List;

public class SearchTextView extends AbstractView{

	private SearchText searchText;

	@SuppressWarnings("unused")
	public SearchTextView(IController controller, Container container,int style) {
		searchText = new SearchText(container,style);
		// Events 38 and 39 are handled the same way, each overwriting the cached text with the
		// event's value.
		searchText.addListener(38, new IEventListener() {
			
			public void handleEvent(Event event) {
				inputText = (String) event.getValue("text");
				
			}
		});
		
		searchText.addListener(39, new IEventListener() {
			
			public void handleEvent(Event event) {
				inputText = (String) event.getValue("text");
				
			}
		});
	}
		
	@Override
	public Container getContentPane() {
		// 返回null，表示自布局
		return null;
	}

	@Override
	public Widget getControl() {
		return searchText;
	}
	
	public void setSearchItems(List<String> searchItems){
		searchText.setSearchItems(searchItems);
	}
	
	public void clearSearchItem(){
		searchText.clearSearchItems();
	}
	
	
	private String inputText;
	/**
	 * Null until one of those events fires or setText runs.
	 */
	public String getText() {
		return this.inputText;
	}
	
	public void setText(String text){
		this.inputText = text;
		
		searchText.setText(text);
	}
	
	@Override
	public boolean setFocus() {
		
		// Focus is skipped on a disposed widget, yet the method still reports true.
		if(!searchText.isDisposed()){
			searchText.setFocus();
		}
		
		return true;
	}
	
}
