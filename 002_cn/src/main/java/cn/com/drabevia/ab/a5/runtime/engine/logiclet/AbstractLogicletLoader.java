/*
 * Turns classes annotated with @Logiclet into LogicletInfo descriptions and passes each, with a
 * new instance, to register. Subclasses implement register and loadLogiclet, which decide where
 * classes come from and how they are stored in the LogicletRegistry.
 */
package cn.com.drabevia.ab.a5.runtime.engine.logiclet;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.model.LogicletInfo;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

/**
 * @Description 组件加载器
 */
@SuppressWarnings({"all"})
public abstract class AbstractLogicletLoader {

	/**
	 * 注册Logilet
	 * 
	 * @param cls
	 * @param logicletRegistry
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public void registerLogiclet(Class cls, LogicletRegistry logicletRegistry) throws Exception {
		Logiclet logiclet = (Logiclet) cls.getAnnotation(Logiclet.class);
		// Stops with nothing registered when isEmpty rejects the annotation; getAnnotation gives
		// null for a class without @Logiclet.
		if (CommonUtils.isEmpty(logiclet))
			return;
		// Needs an accessible no-argument constructor, and any failure propagates. The instance is
		// created before the ILogiclet check, so an annotated class that does not implement
		// ILogiclet is still constructed, then dropped.
		Object obj = cls.newInstance();
		if (obj instanceof ILogiclet) {
			LogicletInfo info = new LogicletInfo();
			info.setLevel(logiclet.level().toString().toLowerCase());
			info.setName(logiclet.name());
			info.setVersion(logiclet.version());
			info.setCaption(logiclet.caption());
			info.setDescription(logiclet.description());
			info.setDeprecated(logiclet.deprecated());

			Parameter[] param = logiclet.inArgs();
			if (!CommonUtils.isEmptyArray(param)) {
				for (Parameter p : param) {
					String name = p.name();
					String cap = p.caption();
					String desc = p.description();
					String editor = p.editor().toString();
					String editorArgs = p.editorArgs();
					// Appends the editor arguments after a colon when present, so an editor named
					// X with editorArgs "a,b" becomes "X:a,b", and stays plain "X" without them.
					editor += CommonUtils.isEmpty(editorArgs) ? ""
							: (":" + editorArgs);
					boolean required = p.required();
					info.addInArg(name, cap, desc, editor, required);
				}
			}
			param = logiclet.outArgs();
			if (!CommonUtils.isEmptyArray(param)) {
				for (Parameter p : param) {
					String name = p.name();
					String cap = p.caption();
					String desc = p.description();
					String editor = p.editor().toString();
					String editorArgs = p.editorArgs();
					editor += CommonUtils.isEmpty(editorArgs) ? ""
							: (":" + editorArgs);
					boolean required = p.required();
					info.addOutArg(name, cap, desc, editor, required);
				}
			}
			End[] rend = logiclet.out();
			if (!CommonUtils.isEmptyArray(rend)) {
				for (End r : rend) {
					End.EndType n = r.name();
					String name = n.toString();
					String cap = r.caption();
					String desc = r.description();
					info.addReturnEnd(name.toLowerCase(), cap, desc);
				}
			}
			String group = logiclet.group();
			if (CommonUtils.isEmpty(group))
				group = "/";
			if (!group.startsWith("/"))
				group = "/" + group;
			// The caption is appended unless the path already ends with it, and also when the path
			// is exactly "/" plus the caption. With caption "Sum": group "" gives "/Sum", "math"
			// gives "/math/Sum", "Sum" gives "/Sum/Sum", and "/tools/Sum" stays as is.
			if (group != null && (group.equals("/" + info.getCaption()) || !group.endsWith(info.getCaption())))
				group += "/" + info.getCaption();
			info.setInfoPath(group);
			info.setClassName(obj.getClass().getName());
			register(info.getName(), (ILogiclet) obj, info, logicletRegistry);
		}
	}

	protected abstract void register(String name, ILogiclet logiclet,
			LogicletInfo info, LogicletRegistry logicletRegistry);

	public abstract void loadLogiclet(LogicletRegistry logicletRegistry)
			throws Exception;

}
