/*
 * Serves two read-only views of the logiclets held in the LogicletRegistry: a Markdown document
 * and a JSON map. exportLogiclet groups registry entries by level and then by the first segment of
 * their info path. writeLogiclet then emits the platform, bank, project and solution groups in
 * that fixed order, followed by any other levels; writeOneLogiclet renders each entry, and
 * getSource looks for its Java source beside the build output. getLogicletInfo instead sorts
 * entries into platform, bank and app maps keyed by info path, with each value being the JSON of
 * wrapInfo, and appends per-project lists of bank-level entries. Both endpoints skip the entry
 * named "QueryLogicletInfo".
 */
package cn.com.drabevia.ab.a5.runtime.controller;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.config.NoInterception;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.context.MapBuilder;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.LogicletRegistry;
import cn.com.drabevia.ab.a5.runtime.model.LogicletInfo;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 技术组件定义查询
 */
@RestController
public class QueryLogicletInfo {
    /**
     * Lowercased level names are compared with the level strings stored on LogicletInfo, and also
     * serve as grouping keys and JSON keys.
     */
    private static final String PLATFORM = Level.PLATFORM.name().toLowerCase();
    private static final String BANK = Level.BANK.name().toLowerCase();
    private static final String SOLUTION = Level.SOLUTION.name().toLowerCase();
    private static final String PROJECT = Level.PROJECT.name().toLowerCase();
    private static final Log logger = LogFactory.getLog(QueryLogicletInfo.class);
    /**
     * Every Markdown line ends in CRLF, including lines copied from source files.
     */
    private static final String newLine="\r\n";

    /** 导出技术组件文件 */
    @NoInterception
    @RequestMapping("/config/exportLogiclet")
    public void exportLogiclet(String type ,String charset,String fileName, HttpServletResponse response) throws Exception{
        // The structure is level, then group, then entries. LinkedHashMap keeps the registry's
        // order, so groups appear in the order they were first met.
        Map<String,Map<String,List<LogicletInfo>>> all = new LinkedHashMap<>();
        LogicletRegistry registry = Context.getBase().get(LogicletRegistry.class);
        List<LogicletInfo> infoList = registry.getInfoList();
        for(LogicletInfo info:infoList){
            String name = info.getName();
            if("QueryLogicletInfo".equals(name)){// 排除本次的技术组件
                continue;
            }
            String level = info.getLevel();
            Map<String, List<LogicletInfo>> map = all.get(level);
            if(map == null){ // 平台、项目、方案、银行
                map = new LinkedHashMap<>();
                all.put(level,map);
            }
            // The group is the first path segment once one leading slash is dropped. For example,
            // "/account/query" becomes "account/query", the slash is at index 7, and the group is
            // "account". A path with no further slash, such as "/misc", is its own group "misc".
            String infoPath = info.getInfoPath();
            String group = infoPath;
            if(infoPath.startsWith("/")){
                infoPath = infoPath.substring(1);
            }
            int index = infoPath.indexOf('/');
            // A slash at index 0 (path "//x" after stripping) fails this test, so the whole
            // stripped path "/x" becomes the group.
            if(index > 0){
                group = infoPath.substring(0,index);
            }else{
                group = infoPath;
            }
            List<LogicletInfo> list = map.get(group);
            if(list==null){
                list = new ArrayList<>();
                map.put(group,list);
            }
            list.add(info);
        }

        // An empty or missing charset falls back to UTF-8. The chosen charset feeds either the
        // attachment stream writer or the response encoding.
        String encoding = "UTF-8";
        if(!CommonUtils.isEmpty(charset)){
            encoding = charset;
        }
        String name = "logiclet.md";
        String fileType = "markdown";
        if(!CommonUtils.isEmpty(fileName)){// 修改文件名称
            name=fileName;
        }
        if("file".equalsIgnoreCase(type)){// type为file时，以附件形式输出
            // The filename goes through headerFileName so that quotes and separators cannot break
            // the quoted header value.
            response.setHeader("Content-Disposition", "Attachment;filename=\"" + headerFileName(name) + "\"");
            response.setHeader("Content-Type", fileType);
            // The nested resources close in reverse order: the writer flushes its encoded bytes
            // before the output stream closes.
            try (ServletOutputStream outputStream=response.getOutputStream()){
                try (Writer writer = new OutputStreamWriter(outputStream,encoding)){
                    writeLogiclet(writer,registry,all);
                }
            }
        }else{
            // The encoding must be set before getWriter is called, otherwise the servlet writer
            // does not use it.
            response.setCharacterEncoding(encoding);
            try (Writer writer=response.getWriter()){
                writeLogiclet(writer,registry,all);
            }
        }
    }

    /**
     * Drops control characters below 0x20, DEL, double quotes, backslashes and semicolons. For
     * example, "a\"b;c.md" becomes "abc.md". A name made only of such characters yields an empty
     * string.
     */
    private static String headerFileName(String name){
        StringBuilder sb = new StringBuilder();
        for(char c : name.toCharArray()){
            if(c < 0x20 || c == 0x7f || c == '"' || c == '\\' || c == ';'){
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Each known level is removed from the caller's map as it is written, so the final loop sees
     * only unrecognised levels. The platform heading is always written, even when there are no
     * platform entries, because writeOneLogiclet simply returns on null.
     */
    private void writeLogiclet(Writer writer,LogicletRegistry registry,Map<String,Map<String,List<LogicletInfo>>> all) throws Exception {
        writer.write("# 平台技术组件"+newLine);
        writer.write(newLine);
        writeOneLogiclet(writer,registry,all.remove(PLATFORM));

        Map<String, List<LogicletInfo>> bank = all.remove(BANK);
        if(bank != null && !bank.isEmpty()) {
            writer.write("# 银行技术组件" + newLine);
            writer.write(newLine);
            writeOneLogiclet(writer, registry, bank);
        }

        Map<String, List<LogicletInfo>> project = all.remove(PROJECT);
        if(project != null && !project.isEmpty()) {
            writer.write("# 工程级技术组件" + newLine);
            writer.write(newLine);
            writeOneLogiclet(writer, registry, project);
        }

        Map<String, List<LogicletInfo>> solution = all.remove(SOLUTION);
        if(solution != null && !solution.isEmpty()) {
            writer.write("# 方案级技术组件" + newLine);
            writer.write(newLine);
            writeOneLogiclet(writer, registry, solution);
        }

        // Any remaining level is headed by its raw level string, in first-seen order.
        for (Map.Entry<String, Map<String, List<LogicletInfo>>> entry : all.entrySet()) {
            writer.write(String.format("# %s技术组件%s", entry.getKey(), newLine));
            writer.write(newLine);
            writeOneLogiclet(writer, registry, entry.getValue());
        }
        writer.flush();
    }

    /**
     * Writes a "##" heading per group, then for each entry its caption, description, name, input
     * and output parameters, and source. Empty descriptions, empty parameter lists and missing
     * source print "无".
     */
    private void writeOneLogiclet(Writer fw,LogicletRegistry registry,Map<String, List<LogicletInfo>> map) throws IOException {
        if(map == null){
            return;
        }
        for(Map.Entry<String, List<LogicletInfo>> entry : map.entrySet()){
            String key = entry.getKey();
            fw.write("## "+key+newLine);
            fw.write(newLine);
            List<LogicletInfo> value = entry.getValue();
            for(LogicletInfo info:value){
                String name = info.getName();
                String caption = info.getCaption();
                fw.write("### "+caption);
                fw.write(newLine+newLine);
                String description = info.getDescription();
                if(CommonUtils.isEmpty(description)){
                    fw.write("说明："+"无");
                }else{
                    fw.write("说明："+description);
                }
                fw.write(newLine+newLine);
                fw.write("#### "+name);// 技术组件名称
                fw.write(newLine+newLine);
                fw.write("#### 入参");
                fw.write(newLine+newLine);
                List<LogicletInfo.Parameter> inList = info.getInArgs();
                if(CommonUtils.isEmpty(inList)){
                    fw.write("无");
                    fw.write(newLine+newLine);
                }else{
                    for(LogicletInfo.Parameter in:inList){
                        fw.write(in.getName()+"："+in.getCaption());
                        fw.write(newLine+newLine);
                    }
                }
                fw.write("#### 出参");
                fw.write(newLine+newLine);
                List<LogicletInfo.Parameter> outList = info.getOutArgs();
                if(CommonUtils.isEmpty(outList)){
                    fw.write("无");
                    fw.write(newLine+newLine);
                }else{
                    for(LogicletInfo.Parameter in:outList){
                        fw.write(in.getName()+"："+in.getCaption());
                        fw.write(newLine+newLine);
                    }
                }
                fw.write("#### 源码");
                fw.write(newLine+newLine);
                // The registry instance found by name supplies the class whose code location is
                // used to find the source file.
                String source = getSource(registry.getInstance(name),info);
                if(CommonUtils.isEmpty(source)){
                    fw.write("无");
                }else{
                    // Source lines already end in CRLF, so the closing fence lands on its own
                    // line.
                    fw.write("```java"+newLine);
                    fw.write(source);
                    fw.write("```");
                }
                fw.write(newLine+newLine);
            }
        }
    }

    /**
     * Climbs two directories from the code-source location and appends src/main/java plus the
     * class name as a path. For example, location ".../mod/target/classes/" resolves to
     * ".../mod/src/main/java/a/b/C.java" for class a.b.C. Returns null when that file does not
     * exist.
     */
    private String getSource(ILogiclet instance, LogicletInfo info){
        Class<? extends ILogiclet> aClass = instance.getClass();
        String location = aClass.getProtectionDomain().getCodeSource().getLocation().getFile();
        File binFile = new File(location);
        File srcFile = new File(binFile.getParentFile().getParentFile(),"src/main/java");
        File javaFile = new File(srcFile,info.getClassName().replace('.','/')+".java");
        if(javaFile.exists()){
            return getSource(javaFile);
        }
        return null;
    }

    /**
     * Reads with the platform default charset. If opening fails the result is an empty string; if
     * a read fails, the lines read so far are returned.
     */
    private String getSource(File javaFile){
        StringBuilder sb = new StringBuilder();
        try(BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(javaFile)))){
            String line = null;
            while((line=br.readLine())!=null){
                sb.append(line+newLine);
            }
        }catch(Exception e){
        }
        return sb.toString();
    }

    /** 查询方法定义 */
    @NoInterception
    @RequestMapping("getLogicletInfo")
    public String getLogicletInfo() {
        // 平台级
        Map<String,String> platform = new LinkedHashMap<>();
        // 银行级
        Map<String,String> bank = new LinkedHashMap<>();
        // Holds entries whose level is the literal "app".
        Map<String,String> app = new LinkedHashMap<>();
        // Maps each project name to the wrapped bank-level entries of that project.
        Map<String,List<Map<String,Object>>> projectBankLogicletInfos = new LinkedHashMap<>();

        LogicletRegistry registry = Context.getBase().get(LogicletRegistry.class);
        List<LogicletInfo> infoList = registry.getInfoList();
        try {
            for (LogicletInfo info : infoList) {
                Map<String, String> map;
                // Platform entries go to platform; bank, project and solution entries all go to
                // bank; "app" entries go to app; any other level is skipped.
                if (PLATFORM.equals(info.getLevel())) {
                    map = platform;
                } else if (BANK.equals(info.getLevel()) || PROJECT.equals(info.getLevel()) || SOLUTION.equals(info.getLevel())) {
                    map = bank;
                } else if ("app".equals(info.getLevel())) {
                    map = app;
                } else {
                    continue;
                }
                if ("QueryLogicletInfo".equals(info.getName())) {// 排除本次的技术组件
                    continue;
                }
                String infoContent = getInfoContent(info);
                // Values are keyed by info path, so an entry with a repeated path replaces the
                // earlier one. Each value is already a JSON string, which ends up quoted again
                // inside the final JSON.
                map.put(info.getInfoPath(), infoContent);


                // Only bank-level entries are added here; the method ignores all other levels.
                makeBankLogicletInfosWithProject(projectBankLogicletInfos, info);
            }

            // The top-level keys are platform, bank and app, followed by the project names merged
            // in below.
            Map<String, Object> all = new MapBuilder().put(PLATFORM, platform).put(BANK, bank).put("app", app).toMap();
            // 去掉已制作的 bankLogicletInfos 和 platformLogicletInfos
            projectBankLogicletInfos.remove(PLATFORM);
            // A project literally named "platform" or "bank" is dropped so that putAll cannot
            // overwrite the maps already under those keys.
            projectBankLogicletInfos.remove(BANK);
            // 合并到 all 中
            all.putAll(projectBankLogicletInfos);

            String result = JSONObject.toJSONString(all);
            logger.info("技术组件列表：\n" + result);
            return result;
        }
        catch (Exception e){
            e.printStackTrace();
            logger.error("获取技术组件异常：" + e.getMessage());
            // On failure the endpoint returns the error text as a plain string instead of JSON.
            return "获取技术组件异常：" + e.getMessage();
        }
    }

    /**
     * A project's list is created the first time one of its bank entries is seen, and entries keep
     * registry order.
     */
    private void makeBankLogicletInfosWithProject(Map<String, List<Map<String, Object>>> projectBankLogicletInfos, LogicletInfo info) {
        if (BANK.equals(info.getLevel())) {
            List<Map<String, Object>> projectLogicletInfos = projectBankLogicletInfos.get(info.getProjectName());
            if (projectLogicletInfos == null) {
                projectLogicletInfos = new ArrayList<>();
                projectBankLogicletInfos.put(info.getProjectName(), projectLogicletInfos);
            }
            Map<String, Object> logiclet = wrapInfo(info);
            projectLogicletInfos.add(logiclet);
        }
    }

    private String getInfoContent(LogicletInfo info) {
        Map<String, Object> logiclet = wrapInfo(info);

        return JSONObject.toJSONString(logiclet);
    }

    /**
     * Uses a HashMap, so key order in the JSON is unspecified. The in, out and end lists are
     * always present, even when empty. Optional keys appear only when set: deprecated only when
     * true, description and editor only when non-null, and required only on input parameters, as
     * the string "true".
     */
    private Map<String, Object> wrapInfo(LogicletInfo info) {
        Map<String, Object> logiclet = new HashMap<>();
        logiclet.put("caption", info.getCaption());
        logiclet.put("description", info.getDescription());
        logiclet.put("name", info.getName());
        logiclet.put("version", info.getVersion());
        logiclet.put("className", info.getClassName());
        logiclet.put("level", info.getLevel());
        logiclet.put("infoPath", info.getInfoPath());
        if(info.isDeprecated()){
            logiclet.put("deprecated", info.isDeprecated());
        }
        Map<String, Object> in = new HashMap<>();
        logiclet.put("in", in);
        List<Object> params = new ArrayList<>();
        in.put("parameter", params);
        for(LogicletInfo.Parameter param:info.getInArgs()){// 入参处理
            Map<String, Object> p = new HashMap<>();
            p.put("caption", param.getCaption());
            p.put("name", param.getName());
            if(param.getDescription()!=null){
                p.put("description", param.getDescription());
            }
            if(param.getEditor()!=null){
                p.put("editor", param.getEditor());
            }
            if (param.isRequired()) {
                p.put("required", "true");
            }
            params.add(p);
        }
        Map<String, Object> out = new HashMap<>();
        logiclet.put("out", out);
        List<Object> outParams = new ArrayList<>();
        out.put("parameter", outParams);
        for(LogicletInfo.Parameter param:info.getOutArgs()){// 出参处理
            Map<String, Object> p = new HashMap<>();
            p.put("caption", param.getCaption());
            p.put("name", param.getName());
            if(param.getDescription()!=null){
                p.put("description", param.getDescription());
            }
            if(param.getEditor()!=null){
                p.put("editor", param.getEditor());
            }
            outParams.add(p);
        }
        List<Object> ends = new ArrayList<>();
        logiclet.put("end", ends);
        for(LogicletInfo.End end:info.getReturnEnds()){// 返回值处理
            Map<String, Object> e = new HashMap<>();
            e.put("name", end.getName());
            e.put("caption", end.getCaption());
            if(end.getDescription()!=null){
                e.put("description", end.getDescription());
            }
            ends.add(e);
        }
        return logiclet;
    }
}
