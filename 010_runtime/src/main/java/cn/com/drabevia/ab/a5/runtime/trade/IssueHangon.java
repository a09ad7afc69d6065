/*
 * Plain holder for an issue hangon: the issueId, the parentInvokeId and the subSession, with
 * accessors and a toString listing all three. Its ids mirror InvokeHangon's with issue and invoke
 * swapped; unset ids read as 0 and an unset subSession as null.
 */
package cn.com.drabevia.ab.a5.runtime.trade;

public class IssueHangon {

	private String subSession;

	private int issueId;

	private int parentInvokeId;

	public int getIssueId() {
		return issueId;
	}

	public int getParentInvokeId() {
		return parentInvokeId;
	}

	public String getSubSession() {
		return subSession;
	}

	public void setIssueId(int issueId) {
		this.issueId = issueId;
	}

	public void setParentInvokeId(int parentInvokeId) {
		this.parentInvokeId = parentInvokeId;
	}

	public void setSubSession(String subSession) {
		this.subSession = subSession;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("IssueHangon [subSession=");
		builder.append(subSession);
		builder.append(", issueId=");
		builder.append(issueId);
		builder.append(", parentInvokeId=");
		builder.append(parentInvokeId);
		builder.append("]");
		return builder.toString();
	}

}
