/*
 * Answers configuration queries about the published cloud services returned by CspUtil.getAllCSP.
 * queryServiceInfo lists API names per service, optionally filtered by service and API.
 * getServiceRequestBody finds one API, loads its service definition through ResourceDocumentTable,
 * and builds a request-body skeleton in which every field name maps to "". packXM turns each
 * model, and its sub-models recursively, into a nested map keyed by the model name.
 */
package cn.com.drabevia.ab.a5.runtime.controller;

import cn.com.drabevia.ab.a5.runtime.config.NoInterception;
import cn.com.drabevia.ab.a5.runtime.csd.CloudServiceDefinition;
import cn.com.drabevia.ab.a5.runtime.csd.XModel;
import cn.com.drabevia.ab.a5.runtime.csp.CloudServiceAPI;
import cn.com.drabevia.ab.a5.runtime.csp.CloudServicePublish;
import cn.com.drabevia.ab.a5.runtime.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;
import cn.com.drabevia.ab.a5.runtime.utils.CspUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 服务定义查询
 */
@RestController
@RequestMapping(value = "/config")
public class QueryServiceInfoController {
    private static final Log logger = LogFactory.getLog(QueryServiceInfoController.class);

    /**
     * Resolves an API's csdPath into a CloudServiceDefinition.
     */
    @Autowired
    private ResourceDocumentTable rdt;

    @NoInterception
    @RequestMapping(value = "/getServiceInfo", method = RequestMethod.GET)
    public Object queryServiceInfo(String serviceName, String api) {
        // A null filter matches everything. For example, serviceName="x" with api=null lists all
        // APIs of x. Services with no matching API never get a key.
        try {
            Map<String, List<String>> result = new HashMap<String, List<String>>();
            List<CloudServicePublish> allCSP = CspUtil.getAllCSP();
            allCSP.stream().forEach(csp -> {
                String cspName = csp.getServiceName();
                if (serviceName != null && !serviceName.equals(cspName)) {
                    return;
                }

                csp.getAPIs().stream().forEach(eachApi -> {
                    if (api != null && !api.equals(eachApi.getAPI())) {
                        return;
                    }
                    List<String> list = result.get(cspName);
                    if (list == null) {
                        list = new ArrayList<String>();
                        result.put(cspName, list);
                    }
                    list.add(eachApi.getAPI());
                });
            });

            return result;
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            // A read failure returns the exception message as the response body instead of a map.
            return "" + e.getMessage();
        }
    }

    @NoInterception
    @RequestMapping(value = "/getServiceRequestBody")
    public Map<String, Object> getServiceRequestBody(String serviceName,
                                                     String apiName) throws IOException {
        // Both names are required; unlike queryServiceInfo, a null here is rejected rather than
        // treated as a wildcard.
        if (serviceName == null || apiName == null) {
            String msg = String.format("传入的服务名不合法，serviceName=%s，apiName=%s", serviceName, apiName);
            IllegalArgumentException ex = new IllegalArgumentException(msg);
            logger.error(ex.getMessage(), ex);
            throw ex;
        }

        Map<String, Object> result = new LinkedHashMap<String, Object>();
        List<CloudServicePublish> cspList = CspUtil.getAllCSP();

        // With duplicate service names, findAny returns one of them.
        CloudServicePublish cloudServicePublish = cspList.stream().filter(csp -> serviceName.equals(csp.getServiceName())).findAny().orElse(null);
        CloudServiceAPI api = null;
        if (!CommonUtils.isNull(cloudServicePublish)) {
            List<CloudServiceAPI> apiList = cloudServicePublish.getAPIs();
            api = apiList.stream().filter(cloudServiceAPI -> apiName.equals(cloudServiceAPI.getAPI())).findAny().orElse(null);
            if (api != null) {// 添加服务名称
                // Stamps the service name onto the found API object before it is used.
                api.setServiceName(cloudServicePublish.getServiceName());
            }
        }
        if (api == null) {
            String msg = String.format("未找到对应的api信息，请检查，serviceName=%s，apiName=%s", serviceName, apiName);
            IllegalArgumentException ex = new IllegalArgumentException(msg);
            logger.error(ex.getMessage(), ex);
            throw ex;
        }

        String csdPath = api.getCsdPath();
        CloudServiceDefinition csd = null;
        try {
            csd = rdt.getDocument(csdPath, CloudServiceDefinition.class);
        } catch (Exception e) {
            String msg = String.format("解析%s出错，错误信息%s", csdPath, e.getMessage());
            IOException ex = new IOException(msg, e);
            logger.error(ex.getMessage(), ex);
            throw ex;
        }
        // Top-level field names from the request become keys with "" values. Each model then adds
        // one key, and a model name equal to a field name replaces that field.
        List<String> adeNameList = csd.getRequest().getDnc().getAdeNameList();
        adeNameList.forEach(ade -> result.put(ade, ""));
        List<XModel> xModels = csd.getRequest().getXModels();
        for (XModel xm : xModels) {
            result.putAll(packXM(xm));
        }
        return result;
    }

    /**
     * For example, model "customer.xm" with fields id and name and sub-model "addr.xm" with field
     * city yields {"customer": {"addr": {"city": ""}, "id": "", "name": ""}}. Sub-models are added
     * before fields, so a field sharing a sub-model's name overwrites it.
     */
    private Map<String, Object> packXM(XModel xm) {
        // 把name截取.xm之前的字符串
        Map<String, Object> result = new LinkedHashMap<>();
        Map<String, Object> xmMap = new LinkedHashMap<>();
        String name = xm.getName();
        // Only a trailing ".xm" is cut; other names are used unchanged.
        if (name.endsWith(".xm")) {
            name = name.substring(0, name.length() - 3);
        }
        // 处理子xm
        List<XModel> xmList = xm.getXmList();
        for (XModel sub : xmList) {
            Map<String, Object> subRlt = packXM(sub);
            xmMap.putAll(subRlt);
        }
        // xm名称为key，xmlModel内容作为key对应的value
        List<String> adeNameList = xm.getDnc().getAdeNameList();
        adeNameList.forEach(ade -> xmMap.put(ade, ""));
        result.put(name, xmMap);
        return result;
    }
}
