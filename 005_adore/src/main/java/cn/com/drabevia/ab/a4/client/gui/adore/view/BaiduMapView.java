/*
 * Wraps a BaiduMap widget as a view and passes map operations (trajectories, routes, zoom, centre,
 * overlays, search) on to the widget, mostly after light argument checks. Overlays added through
 * addOverlays and addCustomOverlay each get an integer id. Any extra keys they carry stay
 * server-side in overlayDatas under that id. A click event from the widget stores the clicked
 * coordinate in the model and records the clicked overlay id, and getCoordinate later merges that
 * overlay's stored data into its result. removeAllOverlay resets both the id and the stored data,
 * while on Android a second event starts a command handler with a location argument.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.GuiView;
import cn.com.drabevia.ab.a4.client.gui.adore.command.CommandHandlerRegistry;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.ab.a4.pub.runtime.ABPlatform;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.trade.ICommandExecutor;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.map.BaiduMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BaiduMapView extends AbstractView {

	/**
	 * Used only by the Android launch listener, to log failures.
	 */
	private static final Log logger = LogFactory.getLog(BaiduMapView.class);
	/**
	 * Returned by getControl, so the listeners registered in the constructor attach to this
	 * widget.
	 */
	private BaiduMap baiduMap;
	/**
	 * Holds the current trajectory. setTrajectory keeps the caller's list object itself, so a
	 * later addTrajectory appends into that same list.
	 */
	private List<String> pointsData = new ArrayList<String>();

	/**
	 * The widget must be created first, because getControl returns baiduMap and the listener
	 * registrations below go through it.
	 */
	public BaiduMapView(IController controller, Container parent, int style) {

		// 加载地图视图控件
		baiduMap = new BaiduMap(parent, style);
		// 命名控件
		baiduMap.setDescription(controller.getId());

		// Only the height entry of the model's constraints map is applied, as a pixel CSS height.
		@SuppressWarnings("unchecked")
		Map<String, String> constraints = (Map<String, String>) controller.getModel().getValue("constraints");
		// 设置布局
		if (constraints != null) {
			String height = constraints.get("height");// 获取高度
			Map<String,String> css = new HashMap<String, String>();
			// A height of "300" becomes the CSS value "300px".
			css.put("height", height + "px");
			baiduMap.setCss(css);
		}

		// 地图回传坐标时记录经纬度及被点击覆盖物的id
		getControl().addListener(38, new IEventListener() {

			@Override
			public void handleEvent(Event event) {
				// Stored as a two-element array in lng, lat order, which getCoordinate reads back
				// by index 0 and 1.
				String lng = (String) event.getValue("lng");
				String lat = (String) event.getValue("lat");
				// A click on bare map carries no overlay id and clears the previous one, so
				// getCoordinate then returns only the new coordinates.
				if (event.getValue("overlayId") != null) {
					theLastClickOverlayId = (Integer) event.getValue("overlayId");
				} else {
					theLastClickOverlayId = -1;
				}
				String[] coordinate = new String[] { lng, lat };
				getModel().setValue("coordinate", coordinate);
			}
		});

		// Android平台上启动百度地图应用
		getControl().addListener(67, new IEventListener() {

			@Override
			public void handleEvent(Event event) {

				// On any other OS the event is ignored.
				String os = ABPlatform.getOS();
				if ("android".equals(os)) {// android平台状态走下列判断
					try {
						Map<String, Object> inArgMap = new HashMap<String, Object>();
						inArgMap.put("location", (String) event.getValue("location"));// 获取经纬度参数

						// 调用命令启动Android系统的百度地图
						Command command = new Command();
						// The handler is looked up under the same name that is set on the command.
						command.setName("StartAndroidBaiduMapAppCommandHandler");
						command.setParameterMap(inArgMap);

						// 获得当前的GuiView调用的命令管理器。
						GuiView guiView = Context.getCurrent().get(GuiView.class);
						// The cast relies on the current GuiView's context registering its command
						// executor as a CommandHandlerRegistry.
						CommandHandlerRegistry commandHandlerRegistry = (CommandHandlerRegistry) guiView.getContext()
								.get(ICommandExecutor.class);

						// 获取命令
						ICommandHandler commandHandler = commandHandlerRegistry
								.getCommandHandler("StartAndroidBaiduMapAppCommandHandler");

						// 命令处理
						commandHandler.handleCommand(command, new Callback<CommandResult>(new IExceptionHandler() {

							@Override
							public void handleException(Throwable t) {
								// Asynchronous failures reported by the handler are only logged.
								logger.error(t.getMessage(), t);
							}
						}) {

							// A successful result needs no further action, so it is discarded.
							@Override
							public void call(CommandResult t) {
							}
						});
					} catch (Exception e) {
						// Synchronous failures, such as a failed lookup, are logged and not
						// rethrown, so event dispatch goes on.
						logger.error(e.getMessage(), e);
					}
				}
			}
		});
	}

	/**
	 * 无底盘
	 */
	public Container getContentPane() {
		// This view has no content pane, so callers get null.
		return null;
	}

	public Widget getControl() {
		return this.baiduMap;
	}

	/**
	 * 刷新控件
	 */
	public void refresh(String propertyName) {
		// Adds no behaviour of its own beyond the superclass refresh.
		super.refresh(propertyName);
	}

	/**
	 * 百度地图设置轨迹,以pointsData为准
	 * 
	 * @param pointsData
	 *            起点,多个转折点,终点等坐标点组成的路径,单个String格式为"经度,纬度"
	 */
	@MethodInfo(caption = "在百度地图上设置轨迹,返回类型:void")
	public void setTrajectory(
			@ArgsInfo(name = "pointsData", caption = "List<String> 起点,多个转折点,终点等信息拼接成的路径,单个String:'精度,纬度',示例'116.41413701159672,39.90795884517671'") List<String> pointsData) {
		// A null or empty list is ignored, and the previously drawn trajectory stays.
		if (pointsData != null && pointsData.size() > 0) {
			this.pointsData = pointsData;
			baiduMap.setTrajectory(pointsData);
		}
	}

	/**
	 * 百度地图添加轨迹,追加到已有的轨迹点之后
	 * 
	 * @param pointsData
	 *            起点,多个转折点,终点等坐标点组成的路径,单个String格式为"经度,纬度"
	 */
	@MethodInfo(caption = "在百度地图上添加轨迹,返回类型:void")
	public void addTrajectory(
			@ArgsInfo(name = "pointsData", caption = "List<String> 起点,多个转折点,终点等信息拼接成的路径,单个String:'精度,纬度',示例'116.41413701159672,39.90795884517671'") List<String> pointsData) {
		if (pointsData != null && pointsData.size() > 0) {
			// The whole accumulated list is resent. If [A,B] is held and [C] is added, the widget
			// receives [A,B,C].
			this.pointsData.addAll(pointsData);
			baiduMap.setTrajectory(this.pointsData);
		}
	}

	@MethodInfo(caption = "规划开车导航路径,返回类型:void")
	public void drivingRouteSearch(
			@ArgsInfo(name = "type", caption = "导航策略,类型int,0:最少时间.1: 最短距离.2: 避开高速公路") int type,
			@ArgsInfo(name = "start", caption = "起点，类型String，该参数可以是具体地点名，或者以x,y格式的经纬度的点") String start,
			@ArgsInfo(name = "end", caption = "终点，类型String，该参数可以是具体地点名，或者以x,y格式的经纬度的点") String end) {
		// Only strategies 0 to 2 are passed on. A value such as 5 or -1 falls back to the widget's
		// overload without a strategy.
		if (type >= 0 && type <= 2) {
			baiduMap.drivingRouteSearch(type, start, end);
		} else {
			baiduMap.drivingRouteSearch(start, end);
		}
	}

	@MethodInfo(caption = "规划步行导航路径,返回类型:void")
	public void walkingRouteSearch(@ArgsInfo(name = "start", caption = "起点，类型String，该参数可以是具体地点名，或者以x,y格式的经纬度的点") String start,
			@ArgsInfo(name = "end", caption = "终点，类型String，该参数可以是具体地点名，或者以x,y格式的经纬度的点") String end) {
		baiduMap.walkingRouteSearch(start, end);
	}

	/**
	 * 设置缩放比例
	 * 
	 * @param zoom
	 *            比例,非负数
	 */
	@MethodInfo(caption = "设置缩放比例,返回类型:void")
	public void setZoom(@ArgsInfo(name = "zoom", caption = "缩放比例,非负数,如：15") int zoom) {

		// A zoom of 0 or below is ignored silently, with no error.
		if (zoom > 0) {

			baiduMap.setZoom(zoom);
		}
	}

	/**
	 * 设置中央位置
	 * 
	 * @param center
	 *            中央位置，类型String,可为城市名或者经纬度,例如："广州"或者点x,y
	 */
	@MethodInfo(caption = "设置中央位置,返回类型:void")
	public void setCenter(
			@ArgsInfo(name = "center", caption = "中央位置，类型String,可为城市名或者经纬度,例如：\"广州\"或者点x,y") String center) {
		baiduMap.setCenter(center);
	}

	/**
	 * 设置是否可缩放
	 * 
	 * @param zooming
	 *            是否可缩放,类型boolean
	 */
	@MethodInfo(caption = "设置是否可缩放,返回类型:void")
	public void setZooming(@ArgsInfo(name = "zooming", caption = "是否可缩放,类型boolean") boolean zooming) {
		baiduMap.setZooming(zooming);
	}

	/**
	 * 设置是否可拖拽
	 * 
	 * @param dragging
	 *            类型boolean
	 */
	@MethodInfo(caption = "设置是否可拖拽,返回类型:void")
	public void setDragging(@ArgsInfo(name = "dragging", caption = "是否可拖拽,类型boolean") boolean dragging) {
		baiduMap.setDragging(dragging);
	}

	/**
	 * 获取两个点的直线距离
	 * 
	 * @param start
	 *            开始点，格式为"x,y"
	 * @param end
	 *            结束点，格式为"x,y"
	 */
	@MethodInfo(caption = "获取两个点的直线距离", returnCaption = "返回类型为void")
	public void getDistacnce(@ArgsInfo(name = "start", caption = "开始点，格式为\"x,y\"") String start,
			@ArgsInfo(name = "end", caption = "结束点，格式为\"x,y\"") String end) throws Exception {
		// Load state is checked before format. The format check only requires a comma, so
		// "116.4,39.9" passes and "Beijing" throws. The distance itself is produced by the widget;
		// this method returns nothing.
		if (isTheMapLoaded()) {
			if (start.indexOf(",") == -1 || end.indexOf(",") == -1) {
				throw new Exception("start:[" + start + "]" + "或者end:[" + end + "]必须是以x,y格式的经纬度点");
			} else {
				baiduMap.getDistacnce(start, end);
			}
		} else {
			throw new Exception("地图尚未加载成功，请稍后重试。");
		}
	}

	public boolean isTheMapLoaded() {
		return baiduMap.isTheMapLoaded();
	}

	@MethodInfo(caption = "定义单个标注图标与文字，该方法不支持添加额外存储数据，可以使用addOverlays方法", returnCaption = "返回"
			+ "类型为void")
	public void addOverlay(@ArgsInfo(name = "point", caption = "x,y坐标，例如:\"121.123,33.321\"") String point,
			@ArgsInfo(name = "iconPath", caption = "图标路径,可以是网络地址或者相对路径。如果输入空字符串，按百度地图默认图标") String iconPath,
			@ArgsInfo(name = "iconSize", caption = "图标的大小,单位为px,例如:\"23,25\"。如果iconPath为空字符串，则iconSize也填空字符串") String iconSize,
			@ArgsInfo(name = "iconOffset", caption = "图标的指定定位位置,当标注显示在地图上时，其所指向的地理位置距离图标左上角偏移,例如:\"10, 25\"。如果iconPath为空字符串，则iconOffset也填空字符串") String iconOffset,
			@ArgsInfo(name = "imageOffset", caption = "当您需要从一幅较大的图片中截取某部分作为标注图标时需要指定大图的偏移位置,例如:\"0,-20\"。如果iconPath为空字符串，则imageOffset也填空字符串") String imageOffset,
			@ArgsInfo(name = "text", caption = "设置文本标注的内容。支持HTML。如果没有内容则填空字符串") String text,
			@ArgsInfo(name = "labelOffset", caption = "\t文本标注的位置偏移值。如果text为空字符串，则labelOffset也填空字符串") String labelOffset)
			throws FileNotFoundException {
		// 给iconPath赋值,目前这里做为判断，iconPath为空则说明没有设置图标，将构建百度地图默认图标
		if (!"".equals(iconPath)) {
			// 获得开发后台的资源文件对象
			File resourceFile = ResourceManager.getDefault().getResourceFile(iconPath);
			// A non-empty iconPath is resolved through ResourceManager to an absolute file path.
			// An empty string is passed on unchanged so the widget uses its default icon.
			iconPath = resourceFile.getAbsolutePath();
		}
		baiduMap.addOverlay(point, iconPath, iconSize, iconOffset, imageOffset, text, labelOffset);
	}

	/**
	 * Display properties sent to the widget. Any other key in an overlay option is treated as
	 * extra data kept server-side.
	 */
	private List<String> iconsOverlayKeys = Arrays.asList("point", "iconPath", "iconSize", "iconOffset", "imageOffset",
			"text", "labelOffset");

	@MethodInfo(caption = "定义多个标注图标", returnCaption = "返回类型为void")
	public void addOverlays(
			@ArgsInfo(name = "iconsOverlay", caption = "格式为List<Map<String,String>,其中map的内容必须有point,iconPath,iconSize,iconOffset,imageOffset,text,labelOffset。它们的value格式可以参考addOverlay方法介绍。(iconPath,iconSize,iconOffset,imageOffset)4个参数是组合填入，不需要设置图片时可以不填写该组合属性。(text,labelOffset)同理，不需要填入文字说明时，可以不填。") List<Map<String, Object>> overlayOptions)
			throws FileNotFoundException {
		// 后台代码 给iconPath赋值
		if (overlayOptions != null && overlayOptions.size() != 0) {

			// Ids are overlayDatas.size() + 1, and the map grows by one entry per iteration, so
			// they run 1, 2, 3 and so on. With two stored entries the next overlay gets 3. After
			// removeAllOverlay they restart at 1.
			for (Map<String, Object> overLayOption : overlayOptions) {
				// 记录地图上与后台之间缓存的数据
				Map<String, Object> overlayData = new HashMap<String, Object>();

				// 生成overlayId值,后期不管点那个图标，只需要看到与后台沟通暂存的图标属性数据
				int overlayId = overlayDatas.size() + 1;
				// A missing or null iconPath is left as it is.
				if (overLayOption.containsKey("iconPath") && !(overLayOption.get("iconPath")==null)) {
					String iconPath = (String) overLayOption.get("iconPath");
					// 获取百度地图标注图标资源，得到图标对象
					File resourceFile = ResourceManager.getDefault().getResourceFile(iconPath);
					// The caller's map is modified in place, so the resolved path is what the
					// widget receives.
					overLayOption.put("iconPath", resourceFile.getAbsolutePath());
				}

				// 遍历需要存储后台的数据放入overlayData集合中
				Set<String> keys = overLayOption.keySet();
				// Given {point, text, orderNo:"A1"}, only {orderNo:"A1"} is stored. overlayId is
				// added after this copy, so it is never part of the stored data.
				for (String key : keys) {
					// 只有iconsOverlayKeys中没有的属性值
					if (!iconsOverlayKeys.contains(key)) {
						overlayData.put(key, overLayOption.get(key));
					}
				}
				// 将overlayId值赋予到overLayOption中给前端
				overLayOption.put("overlayId", overlayId);

				// Keyed by the same id the widget receives, which click events later report back
				// as overlayId.
				overlayDatas.put(overlayId, overlayData);
			}

			// The full list is sent, now with each entry's overlayId and resolved iconPath.
			baiduMap.addOverlays(overlayOptions);
		}
	}

	@MethodInfo(caption = "用于位置检索、周边检索和范围检索。该方法是以当前地图中心确定搜索结果的。所以要先调用setCenter方法后再调用此方法。", returnCaption = "返回类型void")
	public void localSearch(@ArgsInfo(name = "keyword", caption = "检索词") String keyword) {
		baiduMap.localSearch(keyword);
	}

	@MethodInfo(caption = "在地图上增加定位控件")
	public void geolocationControl() {
		baiduMap.geolocationControl();
	}

	@MethodInfo(caption = "用于添加自定义覆盖物", returnCaption = "返回类型为void")
	public void addCustomOverlay(@ArgsInfo(name = "point", caption = "x,y坐标，例如:\"121.123,33.321\"") String point,
			@ArgsInfo(name = "title", caption = "标题") String title,
			@ArgsInfo(name = "content", caption = "信息框内容") String content,
			@ArgsInfo(name = "buttonList", caption = "传入的按钮列表") List<Map<String, Object>> buttonList) {

		// Each button gets its own id and data entry. Every key except content and type is stored,
		// and an empty buttonList stores nothing.
		for (Map<String, Object> map : buttonList) {
			Map<String, Object> data = new HashMap<String, Object>();
			int overlayId = overlayDatas.size() + 1;
			Set<String> keySet = map.keySet();
			for (String key : keySet) {
				if (!"content".equals(key) && !"type".equals(key)) {
					data.put(key, map.get(key));
				}
			}
			map.put("overlayId", overlayId);
			overlayDatas.put(overlayId, data);
		}
		// 调用前端
		baiduMap.addCustomOverlay(point, title, content, buttonList);
	}

	@MethodInfo(caption = "清除所有的覆盖物")
	public void removeAllOverlay() {

		// Clears the widget first, then resets the click id and stored data so that ids restart at
		// 1 and getCoordinate merges nothing stale.
		baiduMap.removeAllOverlay();
		// 清除最后点击的图标
		theLastClickOverlayId = -1;
		// 清空后台数值集合
		overlayDatas.clear();
	}

	/**
	 * 最后一个被点击图标的id
	 */
	private int theLastClickOverlayId = -1;

	/**
	 * 记录设置给图标的后台值对象集合
	 */
	private Map<Integer, Map<String, Object>> overlayDatas = new HashMap<Integer, Map<String, Object>>();

	@MethodInfo(caption = "返回上一个点击的点的坐标，注意是\"经度在前，纬度在后。与百度地图的输入保持一致\"", returnCaption = "返回类型为字符串数组")
	public Map<String, Object> getCoordinate() {
		// Builds the result from the last clicked coordinate, plus the stored data of the last
		// clicked overlay if there is one.
		Map<String, Object> map = new HashMap<String, Object>();

		// Before any click, the model holds no coordinate, so lng and lat are empty strings.
		String[] coordinate = (String[]) (getModel().getValue("coordinate") == null ? new String[] { "", "" }
				: getModel().getValue("coordinate"));
		//上一个点击的标记经纬度
		map.put("lng", coordinate[0]);
		map.put("lat", coordinate[1]);

		// The id -1 never matches because stored ids start at 1. Stored keys named lng or lat
		// would overwrite the coordinates.
		if (overlayDatas != null && overlayDatas.containsKey(theLastClickOverlayId)) {
			//将后台值对象集合与map合并输出
			map.putAll(overlayDatas.get(theLastClickOverlayId));
		}

		return map;
	}
}
