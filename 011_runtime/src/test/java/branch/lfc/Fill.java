package branch.lfc;

import cn.com.drabevia.ab.a5.runtime.sdk.AbstractLFC;
import cn.com.drabevia.ab.a5.runtime.sdk.Future;
import cn.com.drabevia.ab.a5.runtime.sdk.annotation.EndNext;
import cn.com.drabevia.ab.a5.runtime.sdk.annotation.Start;
import cn.com.drabevia.ab.a5.runtime.sdk.annotation.Step;
import cn.com.drabevia.ab.a5.runtime.sdk.enums.Out;

/** The module's LFC of the "L" steps Fill: the request's data into the trade's data model. */
public class Fill extends AbstractLFC {

	@Start
	@Step(name = "fill")
	@EndNext(out = Out.SUCCESS, to = "finish")
	public Future fill() {
		adm.putAll(request);
		return Future.SUCCESS;
	}
}
