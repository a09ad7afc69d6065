/*
 * Unchecked exception that carries a result code taken from an AbpmServiceResults constant, with
 * that constant's message as the exception message and an optional free-text detail;
 * ServiceResult.exception copies all three back out.
 */
package cn.com.drabevia.ab.a5.runtime.abpm.client;

/**
 * abpm服务异常
 */
public class AbpmServiceException extends RuntimeException{
    private static final long serialVersionUID = 7018444868386335508L;
     
    private String code;

    private String detail;
     
    public AbpmServiceException(AbpmServiceResults callResult){
        // Code and message are read from the constant at construction, so a later setter call on
        // the constant does not change this exception; a null argument fails here with a
        // NullPointerException.
        super(callResult.getMessage());
        code = callResult.getCode();
    }

    public AbpmServiceException(AbpmServiceResults callResult, String detail){
        // Chaining fills message and code first; detail stays null when the one-argument
        // constructor is used.
        this(callResult);
        this.detail = detail;
    }

    public String getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }    
}
