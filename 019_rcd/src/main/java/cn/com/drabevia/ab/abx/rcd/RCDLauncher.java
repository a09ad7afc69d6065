/*
 * Finds an .rcdx resource document for the current module and trade and runs it through an
 * executor chosen by the document's type string. Every public entry point resolves the document
 * first, through getRCDPathForThreeParse or the inline copy in executeAsync. The lookup tries the
 * trade folder, then the module's rcdx folder, then each module dependency listed in package.json.
 * The type then selects one of three things: an IMeta carried by the document, a new IRCDExecuter
 * for searches, or a new IMeta for async calls. The transaction methods wrap the selected IMeta in
 * a TransactionInstance.
 */
package cn.com.drabevia.ab.abx.rcd;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.SessionData;
import cn.com.drabevia.ab.a5.runtime.packagejson.PackageJson;
import cn.com.drabevia.ab.a5.runtime.resource.ResourceDocumentTable;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;

import log.cn.com.agree.ab.a5.runtime.InvokeLog;

public class RCDLauncher {

    /**
     * Appended by getRCDPath to every resource path, so callers pass rcd paths without the
     * extension.
     */
    private static final String SUFFIX = ".rcdx";

    public static Object execute(String rcdPath) throws IOException {
        return execute(rcdPath, Context.getCurrent());
    }

    /**
     * The given context supplies only the session's module and trade names; resource documents are
     * still read through Context.getCurrent().
     */
    public static Object execute(String rcdPath, Context context) throws IOException {
        ABXRCD rcd = getRCDPathForThreeParse(rcdPath, context);
        IMeta executer = null;
        // Types are matched case-sensitively; customEsb is accepted here but not by the search,
        // async or transaction methods.
        if ("sql".equals(rcd.getType())) {
            executer = rcd.getMeta().getDbMeta();
        } else if ("customSql".equals(rcd.getType())) {
            executer = rcd.getMeta().getCdbMeta();
        } else if ("afa".equals(rcd.getType())) {
            executer = rcd.getMeta().getAfaMeta();
        }else if("esb".equals(rcd.getType())){
            executer = rcd.getMeta().getEsbMeta();
        }else if("customEsb".equals(rcd.getType())){
            executer = rcd.getMeta().getCustomEsbMete();
        }
        // Whatever the selected meta returns is handed back to the caller unchanged.
        Object rcdMap = executer.execute(rcd);
        return rcdMap;
    }
    public static void executeForSearch(String rcdPath, RCDSearchParameters pars) throws IOException {
        executeForSearch(rcdPath, Context.getCurrent(), pars);
    }

    /**
     * 调用rcd文件执行对应的数据访问逻辑，并将查询语句的请求参数、响应数据塞入到入参SearchParams对象
     *
     * @param rcdPath rcd文件路径
     * @param context 当前执行的上下文
     * @param pars    查询对应的请求参数（包含分页信息），用于填充SearchParams的响应字段
     */
    public static void executeForSearch(String rcdPath, Context context, RCDSearchParameters pars) throws IOException {
        // 查找rcd通讯文件
        ABXRCD rcd = getRCDPathForThreeParse(rcdPath, context);
        // Searches use fresh executer instances rather than the metas carried by the document, and
        // results are written into pars instead of being returned.
        IRCDExecuter executer = null;
        if ("sql".equals(rcd.getType())) {
            executer = new DBExecuter();
        } else if ("customSql".equals(rcd.getType())) {
            executer = new CDBExecuter();
        } else if ("afa".equals(rcd.getType())) {
            executer = new AfaExecuter();
        }else if("esb".equals(rcd.getType())){
            executer = new EsbExecuter();
        }
        // 查询类型rcd执行对应业务方法
        executer.executeForSearch(rcd, pars);
    }

    /**
     * Repeats the three-stage lookup of getRCDPathForThreeParse, but reads names from the given
     * SessionData and applies no defaults for a null module or trade name. It then runs a new meta
     * of the document's type asynchronously with that session.
     */
    public static Object executeAsync(String rcdPath, SessionData sessionData) throws IOException {
        String tradeName = sessionData.getSessionMeta().getTradeName();
        String moduleName = sessionData.getSessionMeta().getModuleName();
        // When os.name contains "win" past its first character, forward slashes in all three names
        // become backslashes before any path is built.
        if ((System.getProperty("os.name").indexOf("win") > 0)) {
            tradeName = tradeName.replaceAll("/", "\\\\");
            moduleName = moduleName.replaceAll("/", "\\\\");
            rcdPath = rcdPath.replaceAll("/", "\\\\");
        }
        // Example: module m, trade t and path a/b give the trade lookup /m/t/a/b.rcdx and the
        // shared lookup /m/rcdx/a/b.rcdx.
        String tradePathStr = "/" + moduleName + "/" + tradeName;
        String pubPahtStr = "/" + moduleName + "/" + "rcdx";
        ABXRCD rcd = null;
        PackageJson packageObj = null;
        try {
            rcd = Context.getCurrent().get(ResourceDocumentTable.class).getDocument(tradePathStr + getRCDPath(rcdPath), ABXRCD.class);
        } catch (IOException ioe1) {
            InvokeLog.info("目录：【" + tradePathStr + "】没有找到资源：" + rcdPath + ",尝试在【" + pubPahtStr + "】寻找。。");
            try {
                rcd = Context.getCurrent().get(ResourceDocumentTable.class).getDocument(pubPahtStr + getRCDPath(rcdPath), ABXRCD.class);
            } catch (IOException ioe2) {
                try {
                    InvokeLog.info("目录：【" + pubPahtStr + "】没有找到资源：" + rcdPath + ",尝试在依赖模块中查找");

                    // 当前交易、公共目录均未找到prcd通讯文件：1 获取依赖模块，2 查找对应资源文件、如果查找不到就报错
                    String packageJsonPath = "/" + moduleName + "/package.json";
                    packageObj = Context.getCurrent().get(ResourceDocumentTable.class)
                            .getDocument(packageJsonPath, PackageJson.class);
                    LinkedHashMap<String, String> moduleDependencies = packageObj.getModuleDependencies();// 获取当前cg包含的模块依赖关系对象
                    LinkedHashMap<String, String> moduleDependenciesCopy = new LinkedHashMap<>(
                            moduleDependencies);
                    // rcd is still null here, so an empty dependency map yields null and leads to
                    // the throw below.
                    rcd = findRCDFromOthModule(rcd, moduleName, rcdPath, moduleDependenciesCopy);
                    // This IOException is caught by the catch just below, so callers only ever see
                    // the final not-found IOException.
                    if (rcd == null) {
                        // 依赖模块中未找到仍然抛异常
                        throw new IOException("在依赖模块未找到对应的通讯资源文件，请检查!");
                    }
                } catch (IOException ioe3) {
                    InvokeLog.error(String.format("在当前交易、工程以及依赖模块中都未找到对应的rcd通讯文件，请检查当前交易是否存在%s通讯文件", getRCDPath(rcdPath)));
                    throw new IOException("未找到资源：" + ioe2.getStackTrace());
                }
            }
        }
        IMeta meta = null;
        if ("sql".equals(rcd.getType())) {
            meta = new DBMeta<>();
        } else if ("afa".equals(rcd.getType())) {
            meta = new AfaMeta();
        } else if ("esb".equals(rcd.getType())) {
            meta = new ESBMeta();
        }
        return meta.executeAsync(rcd, sessionData);
    }

    private static ABXRCD getRCDPathForThreeParse(String rcdPath, Context context) throws IOException {
        // Module and trade names come from the session held in the given context, not from the
        // current one.
        SessionData sessionData = context.get(SessionData.class);
        String tradeName = sessionData.getSessionMeta().getTradeName();
        String moduleName = sessionData.getSessionMeta().getModuleName();
        if (moduleName == null) {
            //如果context头文件给过来的moduleName为null，则取一个预设值，代表当前工程名字由配置文件给出
            moduleName = (String) Context.getBase().get("default_moduleName_str");
        }
        // A missing trade name falls back to the literal defaultTradeName folder.
        if (tradeName == null) {
            tradeName = "defaultTradeName";
        }
        if ((System.getProperty("os.name").indexOf("win") > 0)) {
            tradeName = tradeName.replaceAll("/", "\\\\");
            moduleName = moduleName.replaceAll("/", "\\\\");
            rcdPath = rcdPath.replaceAll("/", "\\\\");
        }
        String tradePathStr = "/" + moduleName + "/" + tradeName;
        String pubPahtStr = "/" + moduleName + "/" + "rcdx";
        ABXRCD rcd = null;
        PackageJson packageObj = null;
        // Each later stage runs only when the previous one threw IOException; a document returned
        // without an exception ends the search at once.
        try {
            rcd = Context.getCurrent().get(ResourceDocumentTable.class)
                    .getDocument(tradePathStr + getRCDPath(rcdPath), ABXRCD.class);
        } catch (IOException ioe1) {
            InvokeLog.info("目录：【" + tradePathStr + "】没有找到资源：" + rcdPath + ",尝试在【" + pubPahtStr + "】寻找。。");
            try {
                rcd = Context.getCurrent().get(ResourceDocumentTable.class).getDocument(pubPahtStr + getRCDPath(rcdPath),
                        ABXRCD.class);
            } catch (IOException ioe2) {
                try {
                    InvokeLog.info("目录：【" + pubPahtStr + "】没有找到资源：" + rcdPath + ",尝试在依赖模块中查找");
                    // 当前交易、公共目录均未找到prcd通讯文件：1 获取依赖模块，2 查找对应资源文件、如果查找不到就报错
                    String packageJsonPath = "/" + moduleName + "/package.json";
                    packageObj = Context.getCurrent().get(ResourceDocumentTable.class)
                            .getDocument(packageJsonPath, PackageJson.class);
                    LinkedHashMap<String, String> moduleDependencies = packageObj.getModuleDependencies();// 获取当前cg包含的模块依赖关系对象
                    // A copy is passed because findRCDFromOthModule removes failing entries from
                    // the map it receives, which would otherwise change the map held by the loaded
                    // package.json document.
                    LinkedHashMap<String, String> moduleDependenciesCopy = new LinkedHashMap<>(
                            moduleDependencies);
                    rcd = findRCDFromOthModule(rcd, moduleName, rcdPath, moduleDependenciesCopy);
                    if (rcd == null) {
                        // 依赖模块中未找到仍然抛异常
                        throw new IOException("在依赖模块未找到对应的通讯资源文件，请检查!");
                    }
                } catch (IOException ioe3) {
                    InvokeLog.error(String.format("在当前交易、工程以及依赖模块中都未找到对应的rcd通讯文件，请检查当前交易是否存在%s通讯文件" , getRCDPath(rcdPath)));
                    // Any failure in the dependency stage, including a missing package.json, ends
                    // here as a single IOException.
                    throw new IOException("未找到资源：" + ioe2.getStackTrace());
                }
            }
        }
        return rcd;
    }

    private static String getRCDPath(String rcdPath) {
        // Example: a/b and /a/b both become /a/b.rcdx. Only a leading forward slash is detected,
        // so a path already converted to backslashes gets a forward slash prepended.
        return rcdPath.startsWith("/") ? rcdPath + SUFFIX : "/" + rcdPath + SUFFIX;
    }

    /**
     * 实现prcd通讯文件查找逻辑，如果找到返回通讯文件，否则返回null
     */
    private static ABXRCD findRCDFromOthModule(ABXRCD rcd, String moduleName, String rcdPath,
                                               LinkedHashMap<String, String> moduleDependencies) {
        String currModuleDepName = "";
        try {
            // 循环遍历依赖模块中是否存在目标通讯文件，未找到返回null
            Iterator<String> iterator = moduleDependencies.keySet().iterator();
            while (iterator.hasNext()) {
                String moduleDepName = iterator.next();
                String modulePathStr = "/" + moduleDepName + "/" + "rcdx";
                currModuleDepName = moduleDepName;
                rcd = Context.getCurrent().get(ResourceDocumentTable.class).getDocument(modulePathStr + getRCDPath(rcdPath), ABXRCD.class);
                // A null document returned without an exception moves the loop on to the next
                // dependency.
                if (rcd != null) {
                    InvokeLog.info(String.format("在依赖模块%s 中已经找到目标rcd通讯文件，准备执行【%s】通讯文件", moduleDepName, getRCDPath(rcdPath)));
                    return rcd;
                }
            }
        } catch (IOException ioe3) {
            InvokeLog.error(String.format("在当前交易、工程以及依赖模块中都未找到对应的rcd通讯文件，请检查当前交易是否存在%s通讯文件" , getRCDPath(rcdPath)));
            // 依赖模块中未找到，移除目标依赖模块，继续递归判断
            moduleDependencies.remove(currModuleDepName);
            rcd = findRCDFromOthModule(rcd, moduleName, rcdPath, moduleDependencies);
        }
        // Null when no dependency produced a document, since callers pass rcd in as null.
        return rcd;
    }

    /**
     * Opens a new TransactionInstance keyed by the document's configID and runs the selected meta
     * in it. It commits immediately only when commit is true; otherwise the returned instance is
     * left uncommitted so it can be passed to executeForTransaction.
     */
    public static TransactionInstance startxecuteForTransaction(String rcdPath,Boolean commit) throws IOException {
        ABXRCD rcd = getRCDPathForThreeParse(rcdPath, Context.getCurrent());
        IMeta executer = null;
        if ("sql".equals(rcd.getType())) {
            executer = rcd.getMeta().getDbMeta();
        } else if ("customSql".equals(rcd.getType())) {
            executer = rcd.getMeta().getCdbMeta();
        } else if ("afa".equals(rcd.getType())) {
            executer = rcd.getMeta().getAfaMeta();
        } else if ("esb".equals(rcd.getType())) {
            executer = rcd.getMeta().getEsbMeta();
        }
        TransactionInstance transactionInstance=new TransactionInstance(rcd.getConfigID());
        // startTransaction receives the same configID that the instance was constructed with.
        transactionInstance.startTransaction(rcd.getConfigID());
        transactionInstance.setCommit(commit);
        transactionInstance.execute(executer);
        if(commit) {
            transactionInstance.commit();
        }
        return transactionInstance;
    }

    /**
     * Runs another document inside an existing instance without starting it again. The commit flag
     * is overwritten on that shared instance, and commit happens only when it is true.
     */
    public static TransactionInstance  executeForTransaction(String rcdPath, TransactionInstance transactionInstance,Boolean commit) throws IOException {
        ABXRCD rcd = getRCDPathForThreeParse(rcdPath, Context.getCurrent());
        IMeta executer = null;
        if ("sql".equals(rcd.getType())) {
            executer = rcd.getMeta().getDbMeta();
        } else if ("customSql".equals(rcd.getType())) {
            executer = rcd.getMeta().getCdbMeta();
        } else if ("afa".equals(rcd.getType())) {
            executer = rcd.getMeta().getAfaMeta();
        } else if ("esb".equals(rcd.getType())) {
            executer = rcd.getMeta().getEsbMeta();
        }
        transactionInstance.setCommit(commit);
        transactionInstance.execute(executer);
        if(commit) {
            transactionInstance.commit();
        }
        return transactionInstance;
    }
}
