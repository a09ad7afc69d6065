package branch.greet;

import cn.com.drabevia.ab.a5.runtime.sdk.AbstractLFC;
import cn.com.drabevia.ab.a5.runtime.sdk.Future;
import cn.com.drabevia.ab.a5.runtime.sdk.annotation.EndNext;
import cn.com.drabevia.ab.a5.runtime.sdk.annotation.Start;
import cn.com.drabevia.ab.a5.runtime.sdk.annotation.Step;
import cn.com.drabevia.ab.a5.runtime.sdk.enums.Out;

/** A Java LFC of the workspace that another one invokes by name. */
public class Shout extends AbstractLFC {

	@Start
	@Step(name = "shout")
	@EndNext(out = Out.SUCCESS, to = "finish")
	public Future shout() {
		outArgs.put("shout", ((String) inArgs.get("name")).toUpperCase() + "!");
		return Future.SUCCESS;
	}
}
