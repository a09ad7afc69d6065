/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.map;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BaiduMap extends Widget {
	public BaiduMap(Container parent, int style) {
		super(parent, style);
	}

	public void addCustomOverlay(String point, String title, String content, List<Map<String,Object>> buttonList) {
		state.append("customOverlay", Arrays.asList(point, title, content, buttonList));
	}

	public void addOverlay(String point, String iconPath, String iconSize, String iconOffset, String imageOffset, String text, String labelOffset) {
		state.append("overlay", Arrays.asList(point, iconPath, iconSize, iconOffset, imageOffset, text, labelOffset));
	}

	public void addOverlays(List<Map<String,Object>> overlayOptions) {
		state.appendAll("overlays", overlayOptions);
	}

	public void drivingRouteSearch(String start, String end) {
		state.put("drivingRouteSearch", Arrays.asList(start, end));
	}

	public void drivingRouteSearch(int type, String start, String end) {
		state.put("drivingRouteSearch", Arrays.asList(type, start, end));
	}

	public void geolocationControl() {
		state.put("geolocationControl", true);
	}

	public void getDistacnce(String start, String end) {
		state.put("getDistacnce", Arrays.asList(start, end));
	}

	public boolean isTheMapLoaded() {
		return state.flag("theMapLoaded", false);
	}

	public void localSearch(String keyword) {
		state.put("localSearch", keyword);
	}

	public void removeAllOverlay() {
		state.clearLists();
	}

	public void setCenter(String center) {
		state.put("center", center);
	}

	public void setDragging(boolean dragging) {
		state.put("dragging", dragging);
	}

	public void setTrajectory(List<String> pointsData) {
		state.put("trajectory", pointsData);
	}

	public void setZoom(int zoom) {
		state.put("zoom", zoom);
	}

	public void setZooming(boolean zooming) {
		state.put("zooming", zooming);
	}

	public void walkingRouteSearch(String start, String end) {
		state.put("walkingRouteSearch", Arrays.asList(start, end));
	}
}
