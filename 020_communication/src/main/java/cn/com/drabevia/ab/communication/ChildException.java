/*
 * A checked exception that identifies a child by oid and channel id. The oid also becomes the
 * exception message, and the cause is passed to Exception.
 */
package cn.com.drabevia.ab.communication;

public class ChildException extends Exception {

    private static final long serialVersionUID = 6741923159232073739L;

    private String childChannelId;

    private String childOid;

    public ChildException(String childOid, String childChannelId, Throwable cause) {
        super(childOid, cause);
        this.childOid = childOid;
        this.childChannelId = childChannelId;
    }

    public String getChildChannelId() {
        return this.childChannelId;
    }

    public String getChildOid() {
        return this.childOid;
    }

}
