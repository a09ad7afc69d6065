/*
 * Turns exceptions escaping controllers into a response body map of the form {"OutArgs":
 * {"errorcode": code, "msg": message}} with status 400 or 500. Spring picks the handler whose
 * declared type is closest to the thrown exception, so the Exception handler only receives what
 * the more specific handlers do not match. Error codes are the HTTP status as text, fixed codes
 * 4019 and 5001, or the code carried by the exception itself.
 */
package cn.com.drabevia.ab.a5.runtime.config;

import cn.com.drabevia.ab.a5.runtime.exception.DataValidateException;
import cn.com.drabevia.ab.a5.runtime.exception.RuntimeFileException;
import cn.com.drabevia.ab.a5.runtime.exception.TokenAuthFailException;

import com.alibaba.fastjson.JSONException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class ExceptionHandlerAdvice {

    private static final Log logger = LogFactory.getLog(ExceptionHandlerAdvice.class);

    @ExceptionHandler(value = IllegalArgumentException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public Map<String, Object> badRequestException(IllegalArgumentException exception) {
        // HttpStatus.BAD_REQUEST.value() + "" yields "400"; this handler and the
        // IllegalStateException one return the message without logging.
        return packResult(HttpStatus.BAD_REQUEST.value() + "", exception.getMessage());
    }

    @ExceptionHandler(value = IllegalStateException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public Map<String, Object> badStateException(IllegalStateException exception) {
        return packResult(HttpStatus.BAD_REQUEST.value() + "", exception.getMessage());
    }

    @ExceptionHandler(value = TokenAuthFailException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public Map<String, Object> badStateException(TokenAuthFailException exception) {
        return packResult(exception.getCode(), exception.getMessage());
    }

    //处理body数据校验失败异常
    @ExceptionHandler(value = DataValidateException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public Map<String, Object> dataValidateException(DataValidateException ex) {
        logger.error(ex.getMessage(), ex);
        // The client receives only this fixed text; the exception's own message and stack go to
        // the log.
        return packResult("4019", "body数据校验失败，可能被篡改");
    }

    @ExceptionHandler(value = RuntimeFileException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public Map<String, Object> badRuntimeFileException(RuntimeFileException exception) {
        return packResult(exception.getCode(), exception.getMessage());
    }

    @ExceptionHandler(value = HttpMediaTypeNotSupportedException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public Map<String, Object> httpMediaTypeNotSupportedException(HttpMediaTypeNotSupportedException ex) {
        logger.error(ex.getMessage(), ex);
        return packResult("400", "可能是传入的ContentType不合法");
    }

    @ExceptionHandler(value = HttpMessageNotReadableException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public Map<String, Object> httpMessageNotReadableException(HttpServletRequest request, HttpMessageNotReadableException ex) {
        logger.error(ex.getMessage(), ex);
        // The URI is appended with no separator, so a request to /api/x yields "传入的body为空/api/x".
        return packResult("400", "传入的body为空" + request.getRequestURI());
    }

    //处理JSON解析异常
    @ExceptionHandler(value = JSONException.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public Map<String, Object> jsonException(JSONException exception) {
        String msg = exception.getMessage();
        msg = "JSON解析异常，" + msg;
        logger.error(msg, exception);
        return packResult("5001", msg);
    }

    @ExceptionHandler(value = Exception.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public Map<String, Object> exception(Exception exception) {
        // Goes through the Exception overload of packResult so the full stack trace is logged
        // before the message is returned.
        return packResult("500", exception);
    }

    private Map<String, Object> packResult(String code, Exception exception) {
        logger.error(exception.getMessage(), exception);
        // A null exception message is stored as a null "msg" value.
        return packResult(code, exception.getMessage());
    }

    private Map<String, Object> packResult(String code, String message) {
        // Fresh maps on every call, so no response shares state with another.
        Map<String, Object> data = new HashMap<>();
        data.put("errorcode", code);
        data.put("msg", message);
        Map<String, Object> outArgs = new HashMap<>();
        outArgs.put("OutArgs", data);
        return outArgs;
    }
}
