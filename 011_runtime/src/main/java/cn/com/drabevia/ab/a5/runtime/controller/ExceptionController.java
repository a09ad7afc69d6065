/*
 * Returns, at /config/getExceptionInfo, the map produced by the ExceptionManager singleton's
 * queryInfo. Spring serializes the map, and the endpoint is marked @NoInterception.
 */
package cn.com.drabevia.ab.a5.runtime.controller;

import cn.com.drabevia.ab.a5.runtime.config.NoInterception;
import cn.com.drabevia.ab.a5.runtime.realm.process.ExceptionManager;

import java.util.Map;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 异常处理类
 */
@RestController
@RequestMapping("/config")
public class ExceptionController {
    private ExceptionManager manager = ExceptionManager.getInstance();

    /**
     * 查询特殊错码信息
     *
     * @return
     */
    @NoInterception
    @RequestMapping("/getExceptionInfo")
    public Map<String, Object> getExceptionInfo() {
        return manager.queryInfo();
    }


}
