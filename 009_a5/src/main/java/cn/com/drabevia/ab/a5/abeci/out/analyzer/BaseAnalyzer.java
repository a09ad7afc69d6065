/*
 * Drives the packing (build) and unpacking (parse) of a message by walking a tree of configuration
 * nodes. Each of build and parse checks that the root is a message config, then recurses through
 * buildConfigs or parseConfigs. Those two dispatch each child by type to field, category, switch,
 * loop or import handling; subclasses supply the per-field work through buildField and parseField.
 * While parsing, the shared datagram's node map is swapped for per-category maps and then
 * restored, loops mark that map with loop keys, and values read inside loops are gathered as lists
 * in globalContext. Expressions are rewritten through the packMapping or unPackMapping tables in
 * the datagram's config map and evaluated by the expression engine of the current runtime Context.
 * Nested messages get a fresh analyzer, created by reflection, that shares the same datagram and
 * global context.
 */
package cn.com.drabevia.ab.a5.abeci.out.analyzer;

import cn.com.drabevia.ab.a5.abeci.base.AbstractDatagram;
import cn.com.drabevia.ab.a5.abeci.base.VarDef;
import cn.com.drabevia.ab.a5.abeci.config.BaseConfig;
import cn.com.drabevia.ab.a5.abeci.config.CaseConfig;
import cn.com.drabevia.ab.a5.abeci.config.CategoryConfig;
import cn.com.drabevia.ab.a5.abeci.config.Config;
import cn.com.drabevia.ab.a5.abeci.config.FieldConfig;
import cn.com.drabevia.ab.a5.abeci.config.ImportConfig;
import cn.com.drabevia.ab.a5.abeci.config.LoopConfig;
import cn.com.drabevia.ab.a5.abeci.config.MessageConfig;
import cn.com.drabevia.ab.a5.abeci.config.MessageBaseConfig;
import cn.com.drabevia.ab.a5.abeci.config.SwitchConfig;
import cn.com.drabevia.ab.a5.runtime.ade.format.DateFmt;
import cn.com.drabevia.ab.a5.abeci.util.EbcdicTool;
import cn.com.drabevia.ab.a5.abeci.util.MapUtil;
import cn.com.drabevia.ab.a5.abeci.util.MethodInvoker;
import cn.com.drabevia.ab.a5.runtime.ade.format.StringFormat;
import cn.com.drabevia.ab.a5.abeci.util.StringTool;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.expression.IExpressionEngine;
import cn.com.drabevia.ab.a5.runtime.resource.ResourceDocumentTable;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 处理报文配置的分析器基类,所有分析器应该扩展此类
 * 
 */
public abstract class BaseAnalyzer implements IRecordAnalyzer {
    //定义日志
    private static final Log logger = LogFactory.getLog(BaseAnalyzer.class);
    //开发者模式
    private boolean verify = false;
    //隐匿模式
    private boolean subtle = false;

    public static String LINE_SUCCESS_KEY = "LINE_SUCCESS";
    public static String SUCCESS_KEY = "SUCCESS";

    /** 报文是否结束 */
    protected boolean end = false;
    /** 当前位置 **/
    protected int currentPosition;
    /** 报文编码 */
    private String encoding = "UTF-8";
    /**
     * Keys written into the datagram's node map while a loop runs; IS_LOOP always holds the string
     * TRUE and is tested with TRUE.equals, so any other value counts as "not in a loop".
     */
    protected static final String IS_LOOP = "isLoop";
    protected static final String TRUE = "true";
    protected static final String LOOP_VAR_NAME = "loopVarName";
    protected static final String LOOP_SUB_DATA = "loopSubData";

    /**
     * @return 返回 encoding。
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * @param encoding
     *            要设置的 encoding。
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

        /**
         * 报文构建
         */
        @Override
        public void build() throws Exception {
             // Both checks must pass before any child config is visited; only the root's children
             // list is handed on, and buildConfigs tolerates it being null.
             if(config == null)  throw new Exception("报文内容为空");
             if(config.getType() != MessageBaseConfig.MESSAGE_TYPE)  throw new Exception("报文内容非法");
             //解析报文配置
             buildConfigs(config.getConfigs());
        }

    /**
     * 执行检验方法
     * 
     * @param field
     *            对应字段配置
     * @param src
     *            要执行的byte[]内容
     * @param type
     *            为1且非开发者模式时不执行
     * @return byte[] 处理后的byte[]内容
     * 
     * @throws Exception
     */
    public byte[] invokeMethods(FieldConfig field, byte[] src, int type)
            throws Exception {
        // Methods run when developer mode is on or when type is not 1, so type 1 is skipped in
        // normal mode. The field config can also veto the run for this input. Each method's output
        // feeds the next: with methods [fmtTrim, fmtFill] the result is fmtFill(fmtTrim(src, p0),
        // p1).
        if (isVerify() || type != 1) {
            if (!field.needExecuteMethod(src))
                return src;
            
            List Methods = field.getMethods();
            List Parameters = field.getMethodParameters();
            byte[] ret = src;
            if (Methods == null || Methods.size() == 0)
                return src;
            
            Iterator iter = Methods.iterator();
            // Method and parameter lists are walked in step, one parameter consumed per method, so
            // the parameter list needs at least as many entries as the method list.
            Iterator iter1 = Parameters.iterator();
            while (iter.hasNext()) {
                String Method = (String) iter.next();
                String Parameter = (String) iter1.next();
                ret = invoke(Method, ret, Parameter);
            }
            
            return ret;
        }
        return src;
    }

    /**
     * 通过反射初始化类并且运行方法
     * 如果是系统方法则直接调用
     * @param Method
     * @param byField
     * @param Parameter
     */
    public byte[] invoke(String Method, byte[] byField, String Parameter)
            throws Exception {
        // Four built-in names are dispatched directly; any other name is split at its first dot,
        // so "Foo.bar" calls method bar of class Foo with (byte[], String) and the result is cast
        // to byte[]. A name without a dot makes substring(0, -1) throw.
        if(Method.equals("StringFormat.fmtAscToEbcd")) return EbcdicTool.asciiToEbcd(byField);
        if (Method.equals("StringFormat.fmtFill"))
            return StringFormat.fmtFill(byField, Parameter); //字符串填充
        if (Method.equals("StringFormat.fmtTrim"))
            return StringFormat.fmtTrim(byField, Parameter); //字符串TRIM
        if (Method.equals("DateFmt.fmtSysDate"))
            return DateFmt.fmtSysDate(byField, Parameter); //转换系统日期
        int nDot = Method.indexOf(".");
        String sClassName = Method.substring(0, nDot);
        String sMethodName = Method.substring(nDot + 1);
        Object Args[] = { byField, Parameter };
        byte[] byRet = (byte[]) MethodInvoker.invokeClassMethod(sClassName,
                sMethodName, Args);
        return byRet;

    }

    /**
     * 判断此字段是否隐匿
     * 
     * @param field
     *            对应字段配置
     * 
     */
    public boolean isSubtle(FieldConfig field) {
        // Reads the field's own flag, unlike the no-argument isSubtle, which returns this
        // analyzer's flag.
        return field.isSubtle();
    }

    /**
     * 获得密码字段的***
     */
    public String pwd(String sName, String sValue) {
        // Replaces the value with one '*' per character when the name matches the password filter,
        // so "abc" becomes "***"; other values pass through unchanged.
        if (!isPwd(sName))
            return sValue;
        StringBuffer sb = new StringBuffer();
        for (int m = 0; m < sValue.length(); m++)
            sb.append("*");
        return sb.toString();
    }

    /**
     * 判断是否为密码字段
     */
    public static boolean isPwd(String message) {
        // Matching is by substring: a filter entry "PWD" marks "CARD_PWD" as a password field. A
        // null global filter list means no name matches.
        List list = VarDef.G_PWD_FILTER_LIST;
        if (list == null) {
            return false;
        }
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            String pwd = (String) iterator.next();
            if (message.indexOf(pwd) > -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 打印拼接或拆包的每个字段内容
     * 
     * @param logger
     *            日志对象
     * @param field
     *            字段配置
     * @param name
     *            字段名称
     * @param value
     *            字段内容
     * @param flag
     *            是否为拼包
     */
    public void log(Log logger, FieldConfig field, String name, Object value,
            boolean flag)
            throws UnsupportedEncodingException {
        // Work happens only at debug level. A null value makes getBytes throw
        // NullPointerException, which is caught so the log shows NULL. flag true labels the line
        // as packing, false as unpacking.
        if (logger.isDebugEnabled()) {
            byte[] data = null;
            try {
                data = getBytes(value, encoding);
            } catch (NullPointerException e) {
                data = getBytes("NULL", encoding);
            }
            // Masking counts encoded bytes, not characters, so a multi-byte character yields
            // several stars. Logging a subtle field also sets this analyzer's subtle flag to true,
            // and nothing in this method clears it again.
            if (field.isSubtle()) {
                this.setSubtle(true);
                StringBuilder pwd = new StringBuilder(100);
                if (value != null) {
                    for (int i = 0; i < data.length; i++) {
                        pwd.append("*");
                    }
                } else {
                    pwd.append("NULL");
                }
                if (flag) {
                    logger.debug("拼包 @ " + name + " = [" + pwd.toString() + "]");
                } else {
                    logger.debug("拆包 @ " + name + " = [" + pwd.toString() + "]");
                }

            } else {
                if (flag) {
                    logger.debug("拼包 @ "
                            + name
                            + " = ["
                            + StringTool.toString(getString(data,
                                    encoding)) + "]");
                } else {
                    logger.debug("拆包 @ "
                            + name
                            + " = ["
                            + StringTool.toString(getString(data, encoding)) + "]");
                }

            }

        }
    }

    /**
     * 打印拼接或拆包ISO8583每个元素的内容
     * 
     * @param logger
     *            日志对象
     * @param field
     *            字段配置
     * @param pos
     *            元素位置
     * @param value
     *            元素内容
     * @param flag
     *            是否为拼包
     */
    public void log8583(Log logger, FieldConfig field, int pos, Object value,
            boolean flag)
            throws UnsupportedEncodingException {
        if (logger.isDebugEnabled()) {
            // Unlike log, a null value is not caught here, so getBytes' NullPointerException
            // reaches the caller. Each line carries the field name and the element position, as in
            // "ISO8583拼包 @ NAME[2] = [...]".
            byte[] data = getBytes(value, encoding);
            if (field.isSubtle()) {
                this.setSubtle(true);
                StringBuffer pwd = new StringBuffer(100);
                for (int i = 0; i < data.length; i++) {
                    pwd.append("*");
                }
                StringBuffer stringBuffer = new StringBuffer();
                if (flag) {
                    stringBuffer.append("ISO8583拼包 @ ");
                } else {
                    stringBuffer.append("ISO8583拆包 @ ");
                }
                stringBuffer.append(field.getName());
                stringBuffer.append("[");
                stringBuffer.append(pos);
                stringBuffer.append("]");
                stringBuffer.append(" = [");
                stringBuffer.append(pwd);
                stringBuffer.append("]");
                logger.debug(stringBuffer.toString());
            } else {
                StringBuffer stringBuffer = new StringBuffer();
                if (flag) {
                    stringBuffer.append("ISO8583拼包 @ ");
                } else {
                    stringBuffer.append("ISO8583拆包 @ ");
                }
                stringBuffer.append(field.getName());
                stringBuffer.append("[");
                stringBuffer.append(pos);
                stringBuffer.append("]");
                stringBuffer.append(" = [");
                // The readable text is taken from the original value through getString, not from
                // the encoded bytes used for masking.
                stringBuffer.append(StringTool.toString(getString(value,
                        encoding)));
                stringBuffer.append("]");
                logger.debug(stringBuffer.toString());
            }
        }
    }

    /**
     * 结构化报文进行ISO8583校验
     * 
     * @param field
     *            拆包配置
     * @param byField
     *            拼包后的结果集
     */
    public void invokeVerify(FieldConfig field, byte[] byField) throws Exception {

    }

    //全局上下文 存放全局变量 主要用于引用报文 报文间相互传递数据
    Map globalContext = new LinkedHashMap();
    /** 报文配置信息 */
    Config config;
    /** 对应上下文 */
    public AbstractDatagram context;
    /** 报文中包含的数据 */
    private byte[] data;
    /**
     * @return 返回 config。
     */
    @Override
    public Config getConfig() {
        return config;
    }
    
    /**
     * @param config
     *            要设置的 config。
     */
    @Override
    public void setConfig(Config config) {
        this.config = config;
    }
    
    @Override
    public AbstractDatagram getContext() {
        return context;
    }
    
    @Override
    public void setContext(AbstractDatagram context) {
        this.context = context;
    }

    /**
     * 报文拆包
     */
    @Override
    public void parse() throws Exception {
        //判断解析是否有效
        if (config == null)  throw new Exception("配置为空");
        // Same gate as build: a missing config or a non-message root is rejected before any data
        // is read.
        if (config.getType() != MessageBaseConfig.MESSAGE_TYPE)  throw new Exception("配置类型错误");
        try {
            //获得配置内容
            List cList = config.getConfigs();
            //解析配置内容
            parseConfigs(cList);
        }catch (Exception e) {
            throw e;
        }
    }

    /**
     * 设置报文数据
     * 
     * @param data
     *            待解析的报文数据
     */
    @Override
    public void setData(byte[] data) throws Exception {
            // The array is stored as given; getData returns this same reference.
            this.data = data;
    }

    
    @Override
    public void setData(Object data) throws Exception {
            // Conversion goes through getBytes: a String is encoded with this analyzer's encoding,
            // a byte[] is kept, other objects become text or JSON, and null throws
            // NullPointerException.
            this.data = getBytes(data, encoding);
    }

    /**
     * 结构化报文拆包
     * 
     * @param cConfig
     *            拆包配置
     * 
     */
    public void parseCategory(CategoryConfig cConfig) throws Exception {
        // Fields of the category are collected in a map stored under the category name in the
        // current node map. Parsing {} with category HEAD yields {HEAD: {f1: ...}}.
        String name = cConfig.getName();
        if (logger.isDebugEnabled()) {
            logger.debug("结构报文@ 拆包结构名称为：" + name);
        }
        Map cContext;
        AbstractDatagram oldContext = getContext();
        Object o = context.getNodeMap().get(name);
        // An existing map under the same name is reused, so a repeated category merges into one
        // map; putToContext warns when a key is overwritten.
        if (o != null && (o instanceof Map)) {
            cContext = (Map) o; //处理同一结构重复数据
        } else {
            cContext = new HashMap();
            context.getNodeMap().put(name,cContext); //放入父结构中
        }
        // Captured after the category map was inserted, so the restore at the end returns to the
        // parent with the new entry present.
        Map parentMap = context.getNodeMap();
        // Inside a loop the fields stay in the loop's map, so they are still collected per pass.
        if (!TRUE.equals(parentMap.get(IS_LOOP))) {
            context.setNodeMap(cContext);
        }
        // context is unchanged at this point, so oldContext and context are the same object; the
        // effective save and restore is done through the node map alone.
        setContext(context);
        //解析结构配置内容
        parseConfigs(cConfig.getConfigs());
        //恢复上个结构
        context.setNodeMap(parentMap);
        setContext(oldContext);
    }

    /**
     * 解析字段配置信息流
     * 
     * @param configs
     *            需要解析的配置项列表
     */
    public void parseConfigs(List configs) throws Exception {
        // The end flag is checked before each child. Once a subclass sets it, this list and every
        // enclosing parseConfigs return without visiting the remaining configs. An unknown config
        // type throws.
        Iterator iter = configs.iterator();
        while (iter.hasNext()) {
            Config child = (Config) iter.next();
            int type = child.getType();
            if (!end) {
                //根据配置项类型处理
                switch (type) {
                    case MessageBaseConfig.FIELD_TYPE: //简单字段
                        parseField((FieldConfig) child);
                        break;
                    case MessageBaseConfig.CATEGORY_TYPE: //结构字段
                        parseCategory((CategoryConfig) child);
                        break;
                    case BaseConfig.SWITCH_TYPE: //Switch字段
                        parseSwitch((SwitchConfig) child);
                        break;
                    case MessageBaseConfig.LOOP_TYPE: //Loop字段
                        parseLoop((LoopConfig) child);
                        break;
                    case MessageBaseConfig.IMPORT_TYPE: //引用报文
                        parseImport((ImportConfig) child);
                        break;
                    default:
                        throw new Exception("报文类型非法");
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("拆包 @ 报文已拆完,不再拆后面配置字段");
                }
                return;
            }
        }
    }

    /**
     * 加载引用报文进行解析
     * 
     * @param importConfig
     *            拆包配置
     * 
     */
    public void parseImport(ImportConfig importConfig) throws Exception {
        // Resolves the import path with unpack mapping, loads the referenced message config from
        // the current Context's document table, and parses its children in this same analyzer, so
        // they continue from the same data and node map. Every failure, including a missing
        // document, is rethrown wrapped with its cause.
        MessageConfig messageConfig = null;
        try {
            String msgpath = parseMessagePath(importConfig.getImportFile(), false);
            if (logger.isDebugEnabled()) {
                logger.debug("报文引用 @ 开始,报文:" + msgpath);
            }
            //在配置管理器中加载相应的报文配置
            if (msgpath != null) {
                    //获得对应的报文配置
                    messageConfig =
                        Context.getCurrent().get(ResourceDocumentTable.class).getDocument(msgpath,MessageConfig.class);
                if (messageConfig == null)
                    throw new Exception("无法找到引用报文配置：" + msgpath);
            }

            //把当前结构置成rcd的配置
            parseConfigs(messageConfig.getConfigs());
            if (logger.isDebugEnabled()) {
                logger.debug("报文引用 @ 结束");
            }
        } catch (Exception e) {
            throw new Exception("加载引用报文解析异常",e);
        }
    }

    /**
     * 根据报文配置和Context构建新报文
     * 
     * @param msg
     *            消息配置
     * @return byte[] 结果数据
     */
    public byte[] buildMessage(MessageConfig msg) throws Exception {
            //获得对应报文类型
            String sMsgType = msg.getMessageType();
            // A fresh analyzer for the message type shares this analyzer's datagram and global
            // context. The order matters: config and context are set before init, and init runs
            // before build; the exported bytes are returned.
            IRecordAnalyzer a = null;
            //生成报文分析器
            a = getAnalyzer(sMsgType);
            a.setConfig(msg);
            a.setContext(context);
            a.setGlobalContext(getGlobalContext());
            a.init();
            a.build();
            byte[] byRet = a.exportMessageData();
            return byRet;
    }

    /**
     * 根据数据流和配置报拆分文并填到context中
     * 
     * @param byMsg
     *            数据流
     * @param msg
     *            报文配置
     * @throws Exception
     */
    public void analyseMessage(byte[] byMsg, MessageConfig msg)
            throws Exception {
            //获得对应报文类型
            String sMsgType = msg.getMessageType();
            // Mirrors buildMessage for unpacking: the child is initialised before it receives the
            // bytes, then parses them into the shared datagram. The child keeps its own data,
            // position and end flag.
            IRecordAnalyzer a = getAnalyzer(sMsgType);
            a.setConfig(msg);
            a.setGlobalContext(getGlobalContext());
            a.setContext(context);
            //报文初始化
            a.init();
            //设置报文数据
            a.setData(byMsg);
            //报文拆包
            a.parse();
    }

    /**
     * 获取对应分析器
     * 
     * @param msgType
     *            消息类型名称或类型全路径
     * @return 分析器
     */
    public IRecordAnalyzer getAnalyzer(String msgType) throws Exception {
        // A new instance is created on every call by reflection, so the resolved class needs an
        // accessible no-argument constructor and must implement IRecordAnalyzer.
        Class clazz = Class.forName(getType(msgType));
        return (IRecordAnalyzer) clazz.newInstance();
    }

    /**
     * 获得类对应实现类型全路径
     * 
     * @param messageType 消息类型名称或类型全路径
     * @return 类型全路径
     */
    public String getType(String messageType) {
        // A name without a dot is taken as a simple class name in the default analyzer package, so
        // "Foo" becomes "cn.com.drabevia.ab.message.eai.message.analyzer.Foo"; "a.b.Foo" is used
        // as given.
        if (messageType.indexOf('.') < 0)
            return "cn.com.drabevia.ab.message.eai.message.analyzer."
                    + messageType;
        else
            return messageType;
    }

    /**
     * 解析Switch消息配置信息
     * 
     * @param switchConfig
     *            需要解析的switch配置信息
     */
    public void parseSwitch(SwitchConfig switchConfig) throws Exception {
        // Cases are tried in list order and the first default or first matching case wins. A
        // default placed before other cases therefore shadows them. When nothing matches, no child
        // is parsed.
        String condition = switchConfig.getConditionExp();
        if (logger.isDebugEnabled()) {
            logger.debug("判断变量为:" + condition);
        }
        List children = switchConfig.getConfigs();
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            CaseConfig child = (CaseConfig) iter.next();
            String compareValue = child.getConditionValue();
            //默认分支
            if (child.isDefault()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("分支入口 @ 缺省分支");
                }
                parseConfigs(child.getConfigs());
                break;
            }
            //非默认分支执行对应表达式比较，相同则进入，并结束循环
            else if (getBooleanExpressionValue(condition,compareValue)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("分支入口 @ 条件表达式为:" + condition + compareValue);
                }
                parseConfigs(child.getConfigs());
                break;
            }

        }
    }

    /**
     * 结构化报文拼包
     * 
     * @param cConfig
     *            消息配置
     */
    public void buildCategory(CategoryConfig cConfig) throws Exception {
        // Unlike parseCategory, no node-map switch happens here; the children are built against
        // the current datagram unchanged.
        String name = cConfig.getName();
        if (logger.isDebugEnabled()) {
            logger.debug("结构报文 @ 拼包 名称: " + name);
        }
        buildConfigs(cConfig.getConfigs());
    }

    /**
     * 解析字段配置信息流
     * 
     * @param configs
     *            需要解析的配置项列表
     */
    public void buildConfigs(List configs) throws Exception {
        // A null list is accepted as empty. There is no end check on this side, so every child is
        // visited.
        if (configs == null)
            return;
        Iterator iter = configs.iterator();
        while (iter.hasNext()) {
            Config config = (Config) iter.next();
            int nType = config.getType();
            switch (nType) {
                case MessageBaseConfig.FIELD_TYPE: //简单字段
                buildField((FieldConfig) config);
                break;
                case MessageBaseConfig.CATEGORY_TYPE: //结构字段
                buildCategory((CategoryConfig) config);
                break;
                case BaseConfig.SWITCH_TYPE: //Switch字段
                buildSwitch((SwitchConfig) config);
                break;
                case MessageBaseConfig.LOOP_TYPE: //Loop字段
                buildLoop((LoopConfig) config);
                break;
                case MessageBaseConfig.IMPORT_TYPE: //引用报文
                    buildImport((ImportConfig) config);
                    break;
                default:
                    throw new Exception("报文类型非法");
            }
        }
    }

    /**
     * 表达式解析文件路径，例如xml="filepath"，得到结果filepath
     */
    public String parseFieldPath(String fieldPath, String fieldName,
            boolean isPack) throws Exception {
        // Three cases: text without '/' or '\' is treated as an expression such as a variable
        // name; text with a separator and a double quote is evaluated as an expression, for
        // example a quoted literal; anything else is returned as a literal path. "a/b.xml" is
        // returned as is, while "\"a/b.xml\"" goes through the engine. A null evaluation result
        // throws.
        String path;
        if (fieldPath.indexOf('/') == -1 && fieldPath.indexOf('\\') == -1) {
            //传进来的是变量名
            Object o;
            if (isPack)
                o = this.evaluateExpressPack(fieldPath, fieldName, null);
            else
                o = this.evaluateExpressUnpack(fieldPath, fieldName);
            if (o == null)
                throw new Exception("字段'" + fieldName + "'表达式解析后路径为空");
            //获得返回值的实际值
            path = getString(o, encoding);
        } else if (fieldPath.indexOf('"') != -1) {
            Object o;
            if (isPack)
                o = this.evaluateExpressPack(fieldPath, fieldName, null);
            else o = this.evaluateExpressUnpack(fieldPath, fieldName);
            if(o == null)
                throw new Exception("字段'" + fieldName + "'表达式解析后路径为空");
            path = getString(o, encoding);
        } else
            path = fieldPath;
        return path;
    }

    /**
     * 报文配置文件路径解析，将文件名转换为文件路径
     */
    public String parseMessagePath(String msgpath,boolean isPack) throws Exception {
        // Resolves the path as parseFieldPath does, using pack or unpack mapping as isPack
        // selects, then appends ".rcd" when it is missing. Literal "dir/head" becomes
        // "dir/head.rcd". A bare name such as HEAD is first mapped, for example to
        // "request().HEAD", then evaluated.
        String messagepath;
        if (msgpath.indexOf('/') == -1 && msgpath.indexOf('\\') == -1) {
            //传进来就是变量名
            Object o;
            if (isPack)
                o = this.evaluateExpressPack(msgpath,"引用报文", null);
            else
                o = this.evaluateExpressUnpack(msgpath,"引用报文");
            if (o == null)
                throw new Exception("报文引用 @ 报文路径变量 "
                        + msgpath + " 不存在");
            messagepath = getString(o, encoding);
        } else if (msgpath.indexOf('"') != -1) {
            Object o;
            if (isPack)
                o = this.evaluateExpressPack(msgpath,"引用报文", null);
            else
                o = this.evaluateExpressUnpack(msgpath,"引用报文");
            if (o == null)
                throw new Exception("报文引用 @ 报文路径["
                        + msgpath + "]不存在");
            messagepath = getString(o, encoding);
        } else messagepath = msgpath;
        if (!messagepath.endsWith(".rcd"))
            messagepath += ".rcd";
        return messagepath;
    }

    /**
     * 拼装引用报文
     * 
     * @param importConfig
     *            拼包配置
     * 
     */
    public void buildImport(ImportConfig importConfig) throws Exception {
        // Pack-side counterpart of parseImport: the path is resolved with pack mapping, and the
        // referenced children are built into this analyzer's output.
        MessageConfig messageConfig = null;
        try {
            String msgpath = parseMessagePath(importConfig.getImportFile(), true);
            if (logger.isDebugEnabled()) {
                logger.debug("报文引用 @ 开始,报文:" + msgpath);
            }
            //在配置管理器中加载相应的报文配置
            if (msgpath != null) {
                //获得对应的报文配置
                messageConfig =
                    Context.getCurrent().get(ResourceDocumentTable.class)
                        .getDocument(msgpath, MessageConfig.class);
                if (messageConfig == null)
                    throw new Exception("无法找到引用报文配置：" + msgpath);
            }
            //把当前结构置成rcd的配置
            buildConfigs(messageConfig.getConfigs());
            if (logger.isDebugEnabled()) {
                logger.debug("报文引用 @ 结束");
            }
        } catch (Exception e) {
            throw new Exception("加载引用报文解析异常",e);
        }
    }

    /**
     * 循环配置文件内容处理
     * 
     * @param loop
     *            循环配置项
     */
    public void buildLoop(LoopConfig loop) throws Exception {
        // The list comes from getExpressValue, which tries the loop expression, then its data,
        // then its default. For each element the node map receives the loop marker, the variable
        // name, a 0-based index and the element under LOOP_SUB_DATA. The engine variable is
        // assigned i + 1, so a 3-element list gives engine values 1, 2, 3 but node-map values 0,
        // 1, 2.
        String sLoopVarName = loop.getLoopVarName();
        String loopData = loop.getExpr();
        if (logger.isDebugEnabled()) {
            logger.debug("Json循环报文 @ 拼包 循环名称: " + loop.getName() + " 数据取自："
                            + loopData);
        }
        List dataList = null;
        try {
            dataList = (List) getExpressValue(loopData, loop);
        } catch (Exception e) {
            logger.error("解析表达式 " + loopData + " 异常", e);
        }
        for (int i = 0; i < dataList.size(); i++) {
            Map map = new HashMap();
            map.put(IS_LOOP, TRUE);
            map.put(LOOP_VAR_NAME, sLoopVarName);
            map.put(sLoopVarName, new Integer(i));
            map.put(LOOP_SUB_DATA, dataList.get(i));
            context.getNodeMap().putAll(map);
            //循环变量增加
            Context.getCurrent().get(IExpressionEngine.class)
                .assign(sLoopVarName, new Integer(i + 1));
            buildConfigs(loop.getConfigs());
        }
        //加载完清理临时数据
        context.getNodeMap().remove(IS_LOOP);
        context.getNodeMap().remove(LOOP_VAR_NAME);
        context.getNodeMap().remove(sLoopVarName);
    }

    /**
     * 解析Switch消息配置信息
     * 
     * @param switchConfig
     *            switch配置信息
     */
    public void buildSwitch(SwitchConfig switchConfig) throws Exception {
        // Same selection rule as parseSwitch: the first default or the first matching case in list
        // order is built, and the rest are ignored.
        String condition = switchConfig.getConditionExp();
        if (logger.isDebugEnabled()) {
            logger.debug("判断变量为:" + condition);
        }
        List children = switchConfig.getConfigs();
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            CaseConfig child = (CaseConfig) iter.next();
            String compareValue = child.getConditionValue();
            //默认分支
            if (child.isDefault()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("分支入口 @ 缺省分支");
                }
                buildConfigs(child.getConfigs());
                break;
            }
            //非默认分支 比较condition相同则调用，并结束循环
            else if (getBooleanExpressionValue(condition,compareValue)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("分支入口 @ 条件表达式为:" + condition + compareValue);
                }
                buildConfigs(child.getConfigs());
                break;
            }
        }
    }

    /**
     * 循环配置文件内容处理
     * 
     * @param loop
     *            循环配置项
     */
    public void parseLoop(LoopConfig loop) throws Exception {
        //得到循环次数
        String loopTime = loop.getCountExp();
        // The count is first looked up in the node map using the count expression as a key, so a
        // field CNT parsed earlier with value "3" gives three passes. Only when that entry is
        // absent is the expression evaluated by the engine.
        String loopName = loop.getName();
        if (logger.isDebugEnabled()) {
            logger.debug("循环报文 @ 拆包,循环名称: " + loopName);
            logger.debug("循环报文 @ 拆包,循环次数: " + loopTime);
        }
        Map oldContext = getContext().getNodeMap();
        //赋值，解析次数，开始循环
        Object result = oldContext.get(loopTime);
        if (result == null) {
            result = 
                Context.getCurrent().get(IExpressionEngine.class)
                    .evaluate(loopTime);
        }
        int nLoopTime = 0;
        try {
            // The result is read through its string form. A null or non-numeric text falls to
            // zero iterations with a warning rather than an error.
            nLoopTime = Integer.parseInt(getString(result, encoding));
        } catch (Exception e) {
            logger.warn("循环次数必须是数字, 目前=" + result + ",使用默认循环次数0");
        }
        // Each pass writes the loop keys into the current node map and assigns the 0-based index
        // to the engine variable; parsing stops early once end is set.
        String sLoopVarName = loop.getLoopVarName();
        if (logger.isDebugEnabled()) {
            logger.debug("循环报文 @ 拆包,循环变量名: " + sLoopVarName);
        }
        // Remembered so that a nested loop leaves the outer loop's marker in place after it
        // finishes.
        Object outerLoop = oldContext.get(IS_LOOP);
        for (int i = 0; i < nLoopTime; i++) {
            Map map = new HashMap();
            map.put(IS_LOOP, TRUE);
            map.put(LOOP_VAR_NAME, sLoopVarName);
            map.put(sLoopVarName, new Integer(i));
            Context.getCurrent().get(IExpressionEngine.class)
                .assign(sLoopVarName, new Integer(i));
            context.getNodeMap().putAll(map);
            this.setContext(context);
            this.parseConfigs(loop.getConfigs());
            //end，停止循环
            if (end) {
                if (logger.isDebugEnabled()) {
                    logger.debug("循环报文 @ 拆包," + loopName + "已循环次数:"
                        + (i + 1));
                }
                break;
            }
        }
        // Every list collected in globalContext is copied into the node map, including lists from
        // earlier loops. IS_LOOP is cleared only when no outer loop was running, so an inner
        // loop's values keep being appended to lists during the outer loop's passes.
        oldContext.putAll(this.globalContext);
        if (outerLoop == null) oldContext.remove(IS_LOOP);
        context.setNodeMap(oldContext);
        setContext(context);
    }

    /**
     * 把byField的内容赋值给表达式expr
     * 
     * @param expr
     * @param byField
     */
    protected void putToContext(Map ctx, String expr, byte[] byField,
            String dataType)
            throws Exception {
        this.putToContext(ctx,expr,byField,dataType,true);
    }

    /**
     * With needMapping the key goes through unPackMapping: a bare "X" becomes "request().X", and
     * with mapping X→Y "request().X" becomes "request().Y". Inside a loop each pass appends to a
     * list in globalContext, so three passes give [v1, v2, v3]; otherwise the converted value is
     * stored directly in ctx. The overwrite warning checks ctx in both cases.
     */
    protected void putToContext(Map ctx, String expr, byte[] byField,
            String dataType, boolean needMapping) throws Exception {
        if (needMapping)
            expr = this.mapping(expr);
        if (ctx.containsKey(expr))
            logger.warn("已拆出key为[" + expr + "]的字段，本次拆包会覆盖上次值");
        if (TRUE.equals(this.getContext().getNodeMap().get(IS_LOOP))) {
            if(this.globalContext.get(expr) == null){
                List list = new ArrayList();
                this.globalContext.put(expr,list);
            }
            ((List)this.globalContext.get(expr)).add(convertDataType(dataType,byField,this.getEncoding()));
        } else {
            ctx.put(expr, convertDataType(dataType,byField,this.getEncoding()));
        }
    }

    /**
     * The condition text is first used as a node-map key and only evaluated by the engine when
     * that entry is absent. The result is compared as a string: node map {TYPE: "01"}, condition
     * TYPE and case value "01" give true. An exception whose message contains "source is null"
     * counts as no match; any other exception is rethrown.
     */
    public boolean getBooleanExpressionValue(String condition, String expr)
            throws Exception {
        try {
            String conValue = getString(this.getContext().getNodeMap().get(condition), encoding);
            if (condition != null && conValue == null) {
                conValue =
                    getString(Context.getCurrent().get(IExpressionEngine.class)
                        .evaluate(condition), encoding);
            }
            if (expr != null && expr.equals(conValue))
                return true;
            else
                return false;
        } catch (Exception e) {
            //异常信息含source is null时视为不匹配
            final String err = e.getMessage();
            if (err != null && err.indexOf("source is null") != -1) {
                return false;
            }
            throw e;
        }
    }

    /**
     * 解析表达式的值，如果解析为null返回默认值
     * 
     * @param expr
     * @param field
     * @return
     */
    public Object getExpressValue(String expr,BaseConfig field) {
        // Tries the expression, then the data attribute when the expression is empty or yields
        // null. When nothing is found, the default value is used with its double quotes removed,
        // so "\"ABC\"" becomes ABC. A default starting with "0x" whose remaining length is even
        // and at least 2 is instead converted by fmtHex2Asc; "0x123" has an odd remainder and
        // stays as the text "0x123". exprMap records the mapped expression for the log line.
        Object ret = null;
        String name = field.getName();
        String data = field.getData();
        String defaultValue = field.getFieldDefaultValue();
        final Map<String, String> exprMap = new HashMap<String, String>();
        if (StringTool.isEmpty(expr)) {
            if (!StringTool.isEmpty(data)) {
                ret = this.evaluateExpressPack(data, name, exprMap);
            }
        } else {
            ret = this.evaluateExpressPack(expr, name, exprMap);
            if (ret == null) {
                if (!StringTool.isEmpty(data))
                    ret = this.evaluateExpressPack(data, name, exprMap);
            }
        }
        final String express = exprMap.get(EXPRESS);
        if (ret == null) {
            if (defaultValue != null && !defaultValue.isEmpty()) {
                ret = defaultValue.replace("\"", "");
            }
            if (defaultValue != null && defaultValue.startsWith("0x")) {
                defaultValue = defaultValue.substring(2);
                if (defaultValue.length() >= 2 && defaultValue.length() % 2 == 0) {
                    ret = StringFormat.fmtHex2Asc(defaultValue.getBytes(),"");
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("解析表达式 [" + express + "] 未得到数据, 使用默认值: ["
                    + ret + "]");
            }
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("解析表达式 [" + express + "] 取得数据, 值为: ["
                    + ret + "]");
            }
        }
        return ret;
    }

    /**
     * The expression is rewritten with packMapping before evaluation. Failures are logged and
     * returned as null, so callers cannot tell a failed evaluation from a null value.
     */
    public Object evaluateExpressPack(String express, String fieldName, Map<String, String> exprMap) {
        express = mappingWithPrefix(express);
        if (exprMap != null) {
            exprMap.put(EXPRESS, express);
        }
        try {
            return Context.getCurrent().get(IExpressionEngine.class)
                .evaluate(express);
        } catch (Exception e) {
            logger.error("解析表达式[ " + express + "] 异常,字段名称: " + fieldName,e);
            return null;
        }
    }

    /**
     * Unpack-side evaluation: the expression is rewritten with unPackMapping; failures are logged
     * and return null.
     */
    public Object evaluateExpressUnpack(String express, String fieldName) {
        express = mapping(express);
        try {
            return
                Context.getCurrent().get(IExpressionEngine.class)
                    .evaluate(express);
        } catch (Exception e) {
            logger.error("解析表达式[ " + express + "] 异常,字段名称: " + fieldName,e);
            return null;
        }
    }

    //---------------模型私有方法------------------
    //正则模式：request()直接取值
    private static final java.util.regex.Pattern oldSimpleAdePattern =
            java.util.regex.Pattern.compile("(\\w+)");
    /**
     * Full-string patterns used with matches(): a single word such as AMT for the old form,
     * "request().AMT" here, and any "name().word" form for the response pattern, whose group 1 is
     * "name()." and group 2 is the word.
     */
    private static final java.util.regex.Pattern simpleAdePattern =
        java.util.regex.Pattern.compile("request\\(\\)\\.(\\w+)");
    private static final java.util.regex.Pattern responseAdePattern = 
        java.util.regex.Pattern.compile("(\\w+\\(\\)\\.)(\\w+)");
    protected static final String DM_PREFIX = "request().";
    /**
     * Key under which evaluateExpressPack records the rewritten expression in the caller's
     * exprMap.
     */
    private static final String EXPRESS = "express";

    /**
     * With packMapping {AMT: TXN_AMT}, both "AMT" and "request().AMT" become "request().TXN_AMT";
     * unmapped words only gain the "request()." prefix. Any other shape, such as "request().a.b"
     * or an expression with operators, is returned unchanged.
     */
    private String mappingWithPrefix(String express) {
        Map<String, String> mapping =
            (Map<String, String>)getContext().getConfigMap().get("packMapping");
        if (oldSimpleAdePattern.matcher(express).matches()) {
             //支持非request()语法形式
             if (MapUtil.containsKey(mapping,express)) {
                 express = mapping.get(express);
             }
             return DM_PREFIX + express;
        }
        final Matcher matcher = simpleAdePattern.matcher(express);
        //匹配结果
        if (matcher.matches()) {
            express = matcher.group(1);
            if (MapUtil.containsKey(mapping,express)) {
                express = mapping.get(express);
            }
            return DM_PREFIX + express;
        }
        return express;
    }

    /**
     * Unlike the pack side, any "name()." prefix is accepted and kept: with unPackMapping {X: Y},
     * "resp().X" becomes "resp().Y". A bare word is mapped and given the "request()." prefix.
     */
    private String mapping(String express) {
        Map<String, String> mapping =
            (Map<String, String>)getContext().getConfigMap().get("unPackMapping");
        if (oldSimpleAdePattern.matcher(express).matches()) {
            //支持非request()语法形式
            if (MapUtil.containsKey(mapping,express)) {
                express = mapping.get(express);
            }
            return DM_PREFIX + express;
        }
        final Matcher matcher = responseAdePattern.matcher(express);
        //匹配结果
        if (matcher.matches()) {
            express = matcher.group(2);
            if (MapUtil.containsKey(mapping,express)) {
                express = mapping.get(express);
            }
            return matcher.group(1) + express;
        }
        return express;
    }

    //---------------模型私有方法------------------

    //取字段表达式，为空时依次使用data、字段名，并做映射
    public String getExpressions(BaseConfig field) {
        // The expression falls back from expr to data to the field name. A bare word is prefixed
        // first and then passes through mapping's response pattern: a field AMT with no expr or
        // data becomes "request().AMT", then "request().TXN_AMT" under mapping AMT→TXN_AMT.
        String expr = null;
        String fieldExpr = field.getExpr();
        String data = field.getData();
        String fieldName = field.getName();
        if (StringTool.isEmpty(fieldExpr)) {
            if (StringTool.isEmpty(data)) {
                expr = fieldName;
            } else {
                expr = data;
            }
        } else {
            expr = fieldExpr;
        }
        final Matcher oldMatcher = oldSimpleAdePattern.matcher(expr);
        if (oldMatcher.matches()) {
            expr = DM_PREFIX + expr;
        }
        return mapping(expr);
    }

    //获取字段表达式，为空返回null
    public String getFieldValue(FieldConfig field) {
        // Empty and null expressions both come back as null, so callers need only one check.
        String expr = field.getExpr();
        if (StringTool.isEmpty(expr)) {
            return null;
        } else {
            return field.getExpr();
        }
    }

    //获取字段data配置，为空返回null
    public String getFieldData(FieldConfig field) {
        // Like getFieldValue, an empty data attribute is normalised to null.
        String data = field.getData();
        if (StringTool.isEmpty(data)) {
            return null;
        } else {
            return data;
        }
    }

    /**
     * 通过任意类型获取byte数据
     * 
     * @param o
     * @return byte[] 表达式对应的数据
     */
    public static byte[] getBytes(Object o, String encoding)
        throws NullPointerException {
        // Null throws NullPointerException, which log relies on to print NULL. A byte[] is
        // returned as the same array. A String is encoded with the given charset, and an
        // unsupported charset leaves an empty array after printing the stack trace. Integer, Long,
        // Character, Boolean and Byte use toString with the platform charset; anything else is
        // serialised by fastjson, so a map {a=1} becomes {"a":1}.
        byte[] byData = new byte[0];
        if (o == null) {
            throw new NullPointerException("分析表达式异常, 表达式值返回为空");
        }
        if (o instanceof byte[]) {
            byData = (byte[])o;
        } else if (o instanceof String) {
            try {
                byData = ((String)o).getBytes(encoding);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (o instanceof Integer) {
            byData = ((Integer)o).toString().getBytes();
        } else if (o instanceof Long) {
            byData = ((Long)o).toString().getBytes();
        } else if (o instanceof Character) {
            byData = ((Character)o).toString().getBytes();
        } else if (o instanceof Boolean) {
            byData = ((Boolean)o).toString().getBytes();
        } else if (o instanceof Byte) {
            byData = ((Byte)o).toString().getBytes();
        } else {
            byData = JSONObject.toJSONString(o).getBytes();
        }
        return byData;
    }

    /**
     * 通过任意类型获取string数据
     * 
     * @param o
     * @return String 表达式对应的数据
     */
    public static String getString(Object o, String encoding) {
        // Null gives null, and a byte[] is decoded with the given charset, giving null if that
        // charset is unsupported. Other objects use toString, so a Map gives Java's map text here
        // rather than the JSON that getBytes produces.
        if (o == null) {
            return null;
        }
        if (o instanceof byte[]) {
            String s = null;
            try {
                s = new String((byte[])o, encoding);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return s;
        }
        if (o instanceof String) {
            return (String)o;
        }
        return o.toString();
    }

    /**
     * 通过任意类型获取boolean 值
     * 
     * @param o
     * @return Boolean 表达式对应的数据
     */
    public static Boolean getBoolean(Object o) {
        // Follows Boolean(String): only "true" in any case gives true, so "TRUE" is true and "1"
        // is false. A byte[] is decoded with the platform charset first.
        if (o == null) {
            return null;
        }
        if (o instanceof Boolean) {
            return (Boolean)o;
        }
        if (o instanceof byte[]) {
            return new Boolean(new String((byte[])o));
        }
        return new Boolean(o.toString());
    }

    /**
     * Subclass hook that writes one simple field; buildConfigs calls it for each field config.
     */
    public abstract void buildField(FieldConfig field) throws Exception;

    /**
     * Subclass hook that reads one simple field; setting end from here makes parseConfigs skip all
     * remaining configs.
     */
    public abstract void parseField(FieldConfig field) throws Exception;

    /**
     * 取得报文数据
     * 
     * @return byte[]
     */
    @Override
    public byte[] getData() {
        return data;
    }

    /**
     * 根据数据类型转换数据
     * 
     * @param dataType
     *            要转换的数据类型
     * @param byField
     *            要转换的byte数组
     * @return Object 为空类型按字符串处理；Bytes返回byte数组，数字类型返回数字，其他类型按JSON解析
     */
    public static Object convertDataType(String dataType, byte[] byField, String encoding)
            throws Exception {
        // An empty type means String, decoded with the given charset. Integer, Long and Double
        // decode with the platform charset and trim, so " 42 " gives 42, and a non-number is
        // rethrown wrapped. Boolean never throws: only "true" in any case is true. Any other type
        // name is parsed as JSON by fastjson, so "{\"a\":1}" gives a JSONObject.
        if (StringTool.isEmpty(dataType))
            dataType = "String";

        if (dataType.equals("String")) {
            return new String(byField, encoding);
        } else if (dataType.equals("Bytes")) {
            return byField;
        } else if (dataType.equals("Integer")) {
            try {
                return new Integer(
                    new String(byField).trim());
            } catch (NumberFormatException e) {
                throw new Exception("转换数据为整形异常", e);
            }
        } else if (dataType.equals("Long")) {

            try {
                return new Long(
                    new String(byField).trim());
            } catch (NumberFormatException e) {
                throw new Exception("转换数据为长整形异常", e);
            }
        } else if (dataType.equals("Boolean")) {
            return new Boolean(
                 "true".equalsIgnoreCase(new String(byField).trim()));
        } else if (dataType.equals("Double")) {
            try {
                return new Double(
                    new String(byField).trim());
            } catch (NumberFormatException e) {
                throw new Exception("转换数据为双精度浮点数异常", e);
            }
             } else {
                 try {
                    String data = new String(byField, encoding);
                    return JSONObject.parse(data);
                } catch (Exception e) {
                    throw new Exception("转换数据失败", e);
                }
         }

    }
    
    /*
     * 将含转义符(\n、\t等)及0x十六进制写法的字符串转换为字节数组
     */
    public byte[] convertStringToCharArray(String str) {
        // Each character is written as its low 8 bits, so characters above 0xFF lose their high
        // bits. "\n", "\t", "\r", "\f" and "\\" become control bytes, "\0" becomes a zero byte, a
        // trailing backslash is kept, and any other escape throws IllegalArgumentException.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '\\') { //转义符
                if (str.length() == i + 1) {
                    bout.write('\\');
                } else if (str.length() >= i + 3 && str.charAt(i + 1) == '0'
                        && (str.charAt(i + 2) == 'x' || str.charAt(i + 2) == 'X')) {
                    try {
                        bout.write(str.substring(i+1,i+3).getBytes());
                    } catch (IOException e) {
                    }
                    i++;
                } else if (str.charAt(i + 1) == 'n') {
                    bout.write('\n');
                } else if (str.charAt(i + 1) == 't') {
                    bout.write('\t');
                } else if (str.charAt(i + 1) == 'r') {
                    bout.write('\r');
                } else if (str.charAt(i + 1) == 'f') {
                    bout.write('\f');
                } else if (str.charAt(i + 1) == '\\') {
                    bout.write('\\');
                } else if (str.charAt(i + 1) == '0') {
                    bout.write((byte)0);
                } else {
                    throw new IllegalArgumentException("该字符串["+str+"]格式不正确!");
                }
                i++;
            } else if (str.charAt(i) == '0' && str.length() >= i + 4
                    && (str.charAt(i + 1) == 'x' || str.charAt(i + 1) == 'X')) {
                bout.write(Integer.parseInt(str.substring(i +2, i + 4), 16));
                i += 3;
            } else {
                bout.write(str.charAt(i));
            }
        }
        return bout.toByteArray();
    }
    
    /*
     * 比较sc从位置i开始的内容是否与dest相同
     */
    public boolean compareByteArray(byte[] sc, int i, byte[] dest) {
        // Returns true only for a non-empty dest that fits entirely from i: with sc "ABCD", dest
        // "CD" matches at i = 2, but i = 3 gives false because only one byte remains.
        final int dLen = dest.length;
        if (sc.length - i < dLen || dLen == 0) return false;
        for (int k=0;k < dLen;++k) { 
            if (sc[i + k] != dest[k]) 
                return false; 
        }
        return true;
    }

    /**
     * @return Returns the verify.
     */
    public boolean isVerify() {
        // Developer mode flag; invokeMethods checks it so that type-1 methods also run when it is
        // on.
        return verify;
    }
    
    /**
     * @param verify
     *            The verify to set.
     */
    @Override
    public void setVerify(boolean verify) {
        this.verify = verify;
    }
    
    /**
     * @return Returns the subtle.
     */
    public boolean isSubtle() {
        // Becomes true once log or log8583 has printed a subtle field; only setSubtle clears it.
        return subtle;
    }
    
    /**
     * @param subtle
     *            The subtle to set.
     */
    public void setSubtle(boolean subtle) {
        this.subtle = subtle;
    }
    
    /**
     * @return Returns the globalContext.
     */
    @Override
    public Map getGlobalContext() {
        // buildMessage and analyseMessage pass this same map to child analyzers, so loop lists
        // gathered by nested messages land in one shared map.
        return globalContext;
    }
    
    /**
     * @param globalContext
     *            The globalContext to set.
     */
    @Override
    public void setGlobalContext(Map globalContext) {
        this.globalContext = globalContext;
    }

    /**
     * Read or write cursor for subclasses; this class only stores it.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * 构建报文，导出包后对象
     * 
     * @return
     */
    public Object exportObjectMessage() throws Exception {
        // Default export yields null; a subclass that can produce an object form overrides it.
        return null;
    }

    /**
     * Stand-alone check of a three-group variant of the response pattern: on "request().aaa.bb" it
     * prints a group count of 3 and group 1 "request().". It then shows that a boxed Byte is
     * detected as Byte and prints "-1".
     */
    public static void main(String[] args) throws Exception {
        Pattern p =
            java.util.regex.Pattern.compile("(\\w+\\(\\)\\.)(\\w+)\\.(\\w+)");
        Matcher matcher = p.matcher("request().aaa.bb");
        if (matcher.matches()) {
            System.err.println(matcher.groupCount());
            System.err.println(matcher.group(1));
        }
        Byte a = new Byte((byte)-1);
        Object o = a;
        if (o instanceof Byte) {
            System.out.println("Byte");
            System.out.println(o.toString());
        } else if (o instanceof Integer) {
            System.out.println("Integer");
        }
    }
}
