/*
 * Mutable holder for one user's AVC data: user id, name, role and oids, room number, AVC IP, and a
 * start flag. All of these are Strings set and read through plain getters and setters with no
 * checks, so any field can be null except isStartAVC.
 */
package cn.com.drabevia.ab.a5.runtime.data;

/**
 * @Description AVC用户数据模型
 */
public class AVCDataModel {
	
	private String userId;
	
	private String userName;
	
	private String roomNum;
	
	private String AVCIp;
	
	private String userRole;
	
	/**
	 * Holds text, not a boolean, and starts as "false"; setIsStartAVC stores whatever string it is
	 * given, null included.
	 */
	private String isStartAVC="false";
	
	private String userOid;
	
	private String custerOid;
	
	public String getCusterOid() {
		return custerOid;
	}

	public void setCusterOid(String custerOid) {
		this.custerOid = custerOid;
	}

	public String getUserOid() {
		return userOid;
	}

	public void setUserOid(String userOid) {
		this.userOid = userOid;
	}

	public String getIsStartAVC() {
		return isStartAVC;
	}

	public void setIsStartAVC(String isStartAVC) {
		this.isStartAVC = isStartAVC;
	}

	public String getRoomNum() {
		return roomNum;
	}

	public void setRoomNum(String roomNum) {
		this.roomNum = roomNum;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAVCIp() {
		return AVCIp;
	}

	public void setAVCIp(String aVCIp) {
		AVCIp = aVCIp;
	}

	public String getUserRole() {
		return userRole;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}
	
	
}
