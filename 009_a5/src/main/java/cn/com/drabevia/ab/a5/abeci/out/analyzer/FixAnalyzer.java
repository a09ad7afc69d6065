/*
 * Splits a byte message into fields of fixed or computed length and packs fields back into one
 * byte stream. setData resets the read position and output buffer and checks the configured total
 * length. parseField then copies each field's bytes, converts and verifies them, stores them in a
 * node map and recurses into sub messages. buildField appends each packed field to a shared
 * buffer, which exportMessageData returns and then empties. init must run before setData, since it
 * sets totalLength.
 */
package cn.com.drabevia.ab.a5.abeci.out.analyzer;

import cn.com.drabevia.ab.a5.abeci.base.Analyzer;
import cn.com.drabevia.ab.a5.abeci.config.FieldConfig;
import cn.com.drabevia.ab.a5.abeci.util.OgnlHelper;
import cn.com.drabevia.ab.a5.abeci.util.StringTool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Analyzer(name = "FixAnalyzer", parseType = "byteBuffer")
public class FixAnalyzer extends BaseAnalyzer {
    private static final Log logger = LogFactory.getLog(FixAnalyzer.class);
    /** 报文内容长度 */
    private int messageLength;

    public int getMessageLength() {
        return messageLength;
    }

    public void setMessageLength(int messageLength) {
        this.messageLength = messageLength;
    }

    @Override
    public void setData(byte[] data) throws Exception {
        super.setData(data);
        // Every field read is bounded by this, not by any configured length.
        this.messageLength = data.length;
        currentPosition = 0;
        // Clears bytes left from an unfinished build so each message starts with an empty buffer.
        _byteOut.reset();
        // The check runs only when a total length was configured and is positive; -1 from init
        // skips it.
        if (totalLength > 0 && totalLength != messageLength)
            throw new RuntimeException("报文总长度不符, " + totalLength + "!=" + messageLength);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void parseField(FieldConfig field) throws Exception {
        String sLength = field.getParameter("字段长度"); // 取得字段长度配置
        String dataType = field.getFieldType();
        // 取得字段属性
        String catalog = field.getFieldCatalog();
        // 取得当前所属节点属性列表
        Map ctx = null;
        // A blank or "default" catalog writes into the node map itself; any other catalog gets its
        // own nested map, created on first use.
        if (catalog == null || catalog.equals("") || catalog.equals("default")) {
            ctx = context.getNodeMap();
        } else {
            ctx = (Map) context.getNodeMap().get(catalog);
            if (ctx == null) {
                ctx = new HashMap();
                context.getNodeMap().put(catalog, ctx);
            }
        }

        if (sLength != null && !sLength.equals("")) {

            // 如果是变长的字段，则分析出表达式的值
            int nLength = -999;
            try {
                nLength = Integer.parseInt(sLength);
            } catch (NumberFormatException nfe) {
                nLength = -999;
            }

            if (nLength == -999) {
                Map map;
                // The global context, when set, takes priority over this datagram's node map for
                // expression evaluation.
                if (getGlobalContext() != null) {
                    map = this.getGlobalContext();
                } else {
                    map = this.getContext().getNodeMap();
                }
                String sLen = null;
                try {
                    sLen = StringTool.getString(OgnlHelper.parseExpressionResult(map, sLength));
                } catch (Exception e) {
                    throw new Exception("解析字段[" + field.getName() + "]长度表达式异常,表达式:" + sLength, e);
                }

                try {
                    nLength = Integer.parseInt(sLen);
                } catch (Exception e1) {
                    throw new Exception("解析字段[" + field.getName() + "]长度表达式异常,表达式:" + sLength + ",解析后的值为:" + sLen, e1);
                }
            }

            if (nLength < -1) {
                // 字段长度只能是非负整数或-1，否则抛出异常
                throw new Exception("字段[" + field.getName() + "]长度值为负数");
            } else if (nLength == -1) {
                // 如果是-1 则表示长度为报文的剩余长度
                nLength = messageLength - currentPosition;
            }

            // With no configured total (-1) running out of data just ends parsing; with a
            // configured total it is an error.
            if (currentPosition >= messageLength) {
                if (totalLength >= 0) {
                    throw new Exception("报文配置长度超长 ：" + (currentPosition + nLength) + ">"
                            + messageLength);
                } else {
                    end = true;
                    return;
                }
            }

            // 定义长度超出剩余报文时，截取到报文末尾
            if (currentPosition + nLength > messageLength) {
                // For example, position 90, length 20 and a 100 byte message cut the field to 10
                // bytes.
                nLength = messageLength - currentPosition;
            }

            byte[] byField = new byte[nLength];
            System.arraycopy(getData(), currentPosition, byField, 0, nLength);

            // The position advances by the raw length, before invokeMethods may change the bytes.
            this.setCurrentPosition(nLength + this.getCurrentPosition());
            byField = invokeMethods(field, byField, 0);
            Object o;
            try {
                // The converted value o is only logged; putToContext receives the bytes and the
                // data type.
                o = convertDataType(dataType, byField, getEncoding());
                log(logger, field, field.getName(), o, false);

                String expr = getExpressions(field);

                this.putToContext(ctx, expr, byField, dataType);
            } catch (Exception e) {
                // The message shows the field bytes decoded with the platform default charset, not
                // getEncoding().
                throw new Exception("转换字段'" + field.getName() + "'值[" + new String(byField)
                        + "]类型异常", e);
            }
            invokeVerify(field, byField);
            // 处理子报文
            if (field.hasSubMessage()) {
                // The sub message is parsed from this field's bytes after verification has passed.
                analyseMessage(byField, field.getSubMessage());
            }
        } else {
            throw new Exception("字段'" + field.getName() + "'缺少配置项:字段长度");
        }
    }

    @Override
    public void buildField(FieldConfig field) throws Exception {
        String sPackExpr = field.getExpr();
        // 字段组装后的数据
        byte[] byData = null;
        // A field with a sub message is packed recursively and its expression is ignored.
        if (field.hasSubMessage()) {
            byData = this.buildMessage(field.getSubMessage());
        } else {
            Object o = this.getExpressValue(sPackExpr, field);
            try {
                byData = getBytes(o, getEncoding());
            } catch (NullPointerException e) {
                logger.error("拼包 @ 字段" + field.getName() + "其值为null");
                throw new NullPointerException("分析表达式异常, 字段" + field.getName() + "==null");
            }
        }

        // Transformations run before verification, so the verify step sees the final bytes.
        byData = invokeMethods(field, byData, 0);
        this.invokeVerify(field, byData);

        log(logger, field, field.getName(), byData, true);

        try {
            _byteOut.write(byData);
        } catch (IOException e) {
            throw new Exception("组装字段'" + field.getName() + "'异常", e);
        }
    }

    @Override
    public byte[] exportMessageData() throws Exception {
        byte[] ret = _byteOut.toByteArray();
        // Resetting here lets the next build start from an empty buffer.
        _byteOut.reset();
        return ret;
    }

    private ByteArrayOutputStream _byteOut = new ByteArrayOutputStream(256);

    /** 配置的报文总长度，未配置时为-1 */
    private int totalLength = 0;

    @Override
    public void init() {
        String totalLenString = getConfig().getParameter("报文总长度");
        if (totalLenString != null && !totalLenString.equals("")) {
            // A non-numeric value makes parseInt throw, so init fails.
            totalLength = Integer.parseInt(totalLenString);
        } else {
            totalLength = -1;
        }
    }

}
