/*
 * Plain holder for an invoke hangon: the invokeId, the parentIssueId and the subSession, with
 * accessors and a toString listing all three. Unset ids read as 0 and an unset subSession reads as
 * null.
 */
package cn.com.drabevia.ab.a5.runtime.trade;

public class InvokeHangon {

	private int invokeId;

	private int parentIssueId;

	private String subSession;

	public int getInvokeId() {
		return invokeId;
	}

	public int getParentIssueId() {
		return parentIssueId;
	}

	public String getSubSession() {
		return subSession;
	}

	public void setInvokeId(int invokeId) {
		this.invokeId = invokeId;
	}

	public void setParentIssueId(int parentIssueId) {
		this.parentIssueId = parentIssueId;
	}

	public void setSubSession(String subSession) {
		this.subSession = subSession;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("InvokeHangon [subSession=");
		builder.append(subSession);
		builder.append(", invokeId=");
		builder.append(invokeId);
		builder.append(", parentIssueId=");
		builder.append(parentIssueId);
		builder.append("]");
		return builder.toString();
	}

}
