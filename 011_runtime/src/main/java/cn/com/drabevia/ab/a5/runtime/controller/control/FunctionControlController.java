/*
 * Serves HTTP endpoints under /config/control that read the control rules kept in ControlStore and
 * reload the database-backed rules. The controller is registered only when a ControlStore bean
 * exists. The refresh endpoint fetches DBDataHandler from the application context on each call and
 * returns its refreshData result as the response body. The two query endpoints only read
 * ControlStore. query narrows by control file and then by node id, and querySorted passes the
 * filtering by ControlType to the store.
 */
package cn.com.drabevia.ab.a5.runtime.controller.control;

import cn.com.drabevia.ab.a5.runtime.config.NoInterception;
import cn.com.drabevia.ab.a5.runtime.engine.control.core.ControlStore;
import cn.com.drabevia.ab.a5.runtime.engine.control.domain.ControlType;
import cn.com.drabevia.ab.a5.runtime.engine.control.domain.LfcControlElement;
import cn.com.drabevia.ab.a5.runtime.engine.control.domain.LfcNodeControlElement;
import cn.com.drabevia.ab.a5.runtime.engine.control.handler.DBDataHandler;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.context.ApplicationContext;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/config/control")
@ConditionalOnBean(ControlStore.class)
public class FunctionControlController {

    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
    private ControlStore controlStore;

    @NoInterception
    @RequestMapping(value = "/refreshDB", method = {RequestMethod.GET, RequestMethod.POST})
    public Map<String, Object> refresh() {
        // The bean is resolved here at call time rather than injected, so creating this controller
        // does not depend on a DBDataHandler bean existing.
        DBDataHandler dbDataHandler = this.applicationContext.getBean(DBDataHandler.class);

        if (dbDataHandler == null) {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("errorcode", "200010");
            resultMap.put("msg", "未启用数据库管控规则，如需要启用，请修改配置：agree.runtime.functionControl.enableDB = true");
            return resultMap;
        }

        return dbDataHandler.refreshData();
    }

    @NoInterception
    @RequestMapping(value = "/query", method = RequestMethod.GET)
    public Object query(String controlFileName,
                        String controlId) {
        // With no file name the whole store is returned, and controlId is ignored.
        if (CommonUtils.isEmpty(controlFileName)) {
            return controlStore.getAll();
        }
        List<LfcControlElement> lfcControElements = controlStore.getLfcControlElements(controlFileName);

        // Each element of the file is searched for the node id and elements without it are
        // skipped. The result holds at most one node per element and may be empty.
        if (!CommonUtils.isEmpty(controlId)) {
            List<Object> list = new ArrayList<>();
            lfcControElements.stream().forEach(element -> {
                LfcNodeControlElement lfcNodeControElement = element.getNodeElementById(controlId);
                if (lfcNodeControElement != null) {
                    list.add(lfcNodeControElement);
                }
            });
            return list;
        }
        return lfcControElements;
    }

    @NoInterception
    @RequestMapping(value = "/querySorted", method = RequestMethod.GET)
    public Object querySorted(String controlFileName, String controlId,
                        String type) {
        // type must match a ControlType constant name exactly, including case. Any other value, or
        // none, makes valueOf throw instead of returning a result.
        ControlType controlType = ControlType.valueOf(type);
        return controlStore.getInfosByType(controlFileName , controlId , controlType);

    }
}
