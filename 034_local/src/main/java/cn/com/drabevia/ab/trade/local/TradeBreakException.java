/*
 * Unchecked exception with a message and an integer level; the no-argument constructor leaves the
 * level at zero and the message null.
 */
package cn.com.drabevia.ab.trade.local;

public class TradeBreakException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	private int level;
	
    public TradeBreakException() {
        super();
    }
    
    public TradeBreakException(int level,String message){
    	super(message);
    	this.level = level;
    }
    
    public int getLevel(){
    	return level;
    }

}
