package cn.com.drabevia.ab.key;

/**
 * Outcome of a verification that a trade hands to its container
 * (ITradeContainer.setVerifyResult): whether it passed and the message to show.
 */
public class VerifyResult {

    private final boolean pass;

    private final String msg;

    public VerifyResult(boolean pass, String msg) {
        this.pass = pass;
        this.msg = msg;
    }

    public boolean isPass() {
        return pass;
    }

    public String getMsg() {
        return msg;
    }
}
