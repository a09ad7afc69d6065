package branch.greet;

import cn.com.drabevia.ab.a5.runtime.engine.process.VarMap;
import cn.com.drabevia.ab.a5.runtime.mybatis.builder.AgreeSqlSessionFactoryBuilder;
import cn.com.drabevia.ab.a5.runtime.sdk.AbstractLFC;
import cn.com.drabevia.ab.a5.runtime.sdk.Future;
import cn.com.drabevia.ab.a5.runtime.sdk.annotation.EndNext;
import cn.com.drabevia.ab.a5.runtime.sdk.annotation.Start;
import cn.com.drabevia.ab.a5.runtime.sdk.annotation.Step;
import cn.com.drabevia.ab.a5.runtime.sdk.enums.Out;

import org.apache.ibatis.session.SqlSession;

/** A Java LFC of the workspace: greets through its mapper, and has the LFC Shout shout the name. */
public class Greeter extends AbstractLFC {

	@Start
	@Step(name = "greet")
	@EndNext(out = Out.SUCCESS, to = "finish")
	public Future greet() {
		String name = (String) request.get("name");
		try (SqlSession session = AgreeSqlSessionFactoryBuilder.build().openSession()) {
			response.put("greeting", session.getMapper(GreetMapper.class).greet(name));
		}
		VarMap in = new VarMap();
		in.put("name", name);
		response.put("shout", scheduleSync("Shout", in, 5000, (result, error) -> {
		}).getOutputParams().get("shout"));
		return Future.SUCCESS;
	}
}
