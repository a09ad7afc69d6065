package branch.greet;

import cn.com.drabevia.ab.a5.runtime.mybatis.annotation.Mapper;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/** A MyBatis mapper of the workspace. */
@Mapper
public interface GreetMapper {

	@Select("SELECT CONCAT('Hello, ', #{name}, '!')")
	String greet(@Param("name") String name);
}
