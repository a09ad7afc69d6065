/*
 * Runs one SFTP operation per call over JSch: checking whether a path is a file or a directory,
 * creating or removing a directory, deleting a file, or renaming. Each public method opens its own
 * connection with login and closes it with logout in a finally block. The session and channel
 * fields carry that single connection from login through the operation to logout, so an instance
 * serves one call at a time. Each public method reports JSch and SFTP failures by filling the
 * caller's map with the string keys errCode, errMsg and result: "1" or "2" for bad parameters, "0"
 * once the server was reached (result then tells the outcome), and "99" when connecting failed.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.ftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * File操作相关操作类
 * 
 * 
 */
public class SftpExecutor {
	private static final Log logger = LogFactory.getLog(SftpExecutor.class);
	
	/**
	 * Channel type passed to Session.openChannel so that JSch opens an SFTP channel.
	 */
	private static final String SFTP = "sftp";
	
	/**
	 * Assigned by login and reset to null by logout, together with sftpChl.
	 */
	private Session session;
	
	private ChannelSftp sftpChl;

	/**
	 * Connects the session first and then the SFTP channel, storing both in the fields. A failure
	 * at any step throws JSchException, and whatever was already assigned is left for the caller's
	 * finally block to close through logout.
	 */
	private void login(String hostName, String port, String userName,
			String password) throws JSchException {
		// Only the password is masked in the log; host, port and user are written as given.
		if (logger.isInfoEnabled()) {
			logger.info("hostName[" + hostName + "]port[" + port + "]userName["
					+ userName + "]password[******]");
		}
		JSch jsch = new JSch();
		// The JSch instance gets its host keys before any session exists; with
		// StrictHostKeyChecking set to yes below, a server whose key it does not hold is refused
		// during connect.
		SftpUtil.setKnownHosts(jsch);
		int iPort = -1;
		// Text that is not a number, including null or "", makes parseInt throw and falls back to
		// -1: "2222" gives 2222, while "abc" gives -1.
		try {
			iPort = Integer.parseInt(port);
		} catch (NumberFormatException e) {
			iPort = -1;
		}
		// Any negative port uses the overload without a port, which leaves JSch on its default SSH
		// port 22.
		if (iPort < 0) {
			session = jsch.getSession(userName, hostName);
		} else {
			session = jsch.getSession(userName, hostName, iPort);
		}
		session.setPassword(password);
		session.setConfig("StrictHostKeyChecking", "yes");
		// Each connect waits at most 30000 ms; the channel can only be opened once the session is
		// connected.
		session.connect(30000);
		sftpChl = (ChannelSftp) session.openChannel(SFTP);
		sftpChl.connect(30000);
	}

	/**
	 * Closes the channel before the session it runs on. Catching Throwable keeps a failing
	 * disconnect inside a finally block from replacing the operation's outcome. Nulling the fields
	 * lets the instance log in again.
	 */
	private void logout() {
		if (logger.isInfoEnabled()) {
			logger.info("logout");
		}
		if (sftpChl != null) {
			try {
				sftpChl.disconnect();
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
			}
			sftpChl = null;
		}
		if (session != null) {
			try {
				session.disconnect();
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
			}
			session = null;
		}
	}

	/**
	 * 判断远程文件是否存在
	 * 
	 * @param hostName
	 * @param port
	 * @param userName
	 * @param password
	 * @param paramList
	 *            参数1为远程文件路径
	 * @param result
	 */
	public void isExistFile(String hostName, String port, String userName,
			String password, List paramList, Map result) {
		// 1.校验参数
		if (paramList == null || paramList.isEmpty()) {
			logger.error("操作参数为空");
			result.put("errCode", "1");
			result.put("errMsg", "操作参数为空");
			result.put("result", "false");
			return;
		}
		// 2.获取参数
		String filePath = String.valueOf(paramList.get(0));
		// Only the first list element is used, and String.valueOf turns a null element into the
		// text "null". Because login sits inside this try, a failed connection reaches the
		// JSchException handler, and the finally still calls logout to close a half-opened
		// session.
		try {
			// 3.连接SFTP
			login(hostName, port, userName, password);
			// 4.判断远程文件是否存在
			try {
				// stat throws SftpException when the path cannot be read, which is reported below
				// as not existing. Directories and links count as "not a file", still with errCode
				// 0.
				SftpATTRS attrs = sftpChl.stat(filePath);
				if (attrs.isDir() || attrs.isLink()) {
					result.put("errCode", "0");
					result.put("errMsg", "不是文件");
					result.put("result", "false");
				} else {
					result.put("errCode", "0");
					result.put("errMsg", "");
					result.put("result", "true");
				}
			} catch (SftpException e) {
				// A missing path is an answer, not a failure: errCode stays 0, result is false and
				// the server's message goes into errMsg. The return still runs the finally, so
				// logout happens.
				logger.info("远程文件[" + filePath + "]不存在:" + e.getMessage(), e);
				result.put("errCode", "0");
				result.put("errMsg", "远程文件[" + filePath + "]不存在:" + e.getMessage()
						);
				result.put("result", "false");
				return;
			}
		} catch (JSchException t) {
			logger.error(
					"判断远程文件[" + filePath + "]是否存在失败:"
							+ t.getMessage(), t);
			// 99 means the server could not be reached or logged into, as opposed to 0 when the
			// operation itself ran.
			result.put("errCode", "99");
			result.put("errMsg", "判断远程文件[" + filePath + "]是否存在失败:"
					+ t.getMessage());
			result.put("result", "false");
			return;
		} finally {
			logout();
		}
	}

	/**
	 * 判断远程目录是否存在
	 * 
	 * @param hostName
	 * @param port
	 * @param userName
	 * @param password
	 * @param paramList
	 *            参数1为远程目录路径
	 * @param result
	 */
	public void isExistDir(String hostName, String port, String userName,
			String password, List paramList, Map result) {
		// 1.校验参数
		if (paramList == null || paramList.isEmpty()) {
			logger.error("操作参数为空");
			result.put("errCode", "1");
			result.put("errMsg", "操作参数为空");
			result.put("result", "false");
			return;
		}
		// 2.获取参数
		String fileDir = String.valueOf(paramList.get(0));
		try {
			// 3.连接SFTP
			login(hostName, port, userName, password);
			// 4.判断远程目录是否存在
			try {
				// Only isDir decides: a regular file at the path gives result false with the
				// message that it is not a directory.
				SftpATTRS attrs = sftpChl.stat(fileDir);
				if (attrs.isDir()) {
					result.put("errCode", "0");
					result.put("errMsg", "");
					result.put("result", "true");
				} else {
					result.put("errCode", "0");
					result.put("errMsg", "不是目录");
					result.put("result", "false");
				}
			} catch (SftpException e) {
				logger.info("远程目录[" + fileDir + "]不存在:" + e.getMessage(), e);
				result.put("errCode", "0");
				result.put("errMsg", "远程目录[" + fileDir + "]不存在:" + e.getMessage());
				result.put("result", "false");
				return;
			}
		} catch (JSchException t) {
			logger.error(
					"判断远程目录[" + fileDir + "]是否存在失败:"
							+ t.getMessage(), t);
			result.put("errCode", "99");
			result.put("errMsg", "判断远程目录[" + fileDir + "]是否存在失败:"
					+ t.getMessage());
			result.put("result", "false");
			return;
		} finally {
			logout();
		}
	}

	/**
	 * 在远程创建目录
	 * 
	 * @param hostName
	 * @param port
	 * @param userName
	 * @param password
	 * @param paramList
	 *            参数1为远程目录路径
	 * @param result
	 */
	public void mkdir(String hostName, String port, String userName,
			String password, List paramList, Map result) {
		// 1.校验参数
		if (paramList == null || paramList.isEmpty()) {
			logger.error("操作参数为空");
			result.put("errCode", "1");
			result.put("errMsg", "操作参数为空");
			result.put("result", "false");
			return;
		}
		// 2.获取参数
		String fileDir = String.valueOf(paramList.get(0));
		try {
			// 3.连接SFTP
			login(hostName, port, userName, password);
			// 4.创建远程目录
			try {
				// Success is written only when mkdir returns normally. Any refusal by the server
				// arrives as SftpException and is reported with errCode 0 and result false.
				sftpChl.mkdir(fileDir);
				result.put("errCode", "0");
				result.put("errMsg", "");
				result.put("result", "true");
			} catch (SftpException e) {
				logger.error(
						"创建远程目录[" + fileDir + "]失败:"
								+ e.getMessage(), e);
				result.put("errCode", "0");
				result.put("errMsg", "创建远程目录[" + fileDir + "]失败:"
						+ e.getMessage());
				result.put("result", "false");
				return;
			}
		} catch (JSchException t) {
			logger.error(
					"操作创建远程目录[" + fileDir + "]失败:"
							+ t.getMessage(), t);
			result.put("errCode", "99");
			result.put("errMsg", "操作创建远程目录[" + fileDir + "]失败:"
					+ t.getMessage());
			result.put("result", "false");
			return;
		} finally {
			logout();
		}
	}

	/**
	 * 删除远程文件
	 * 
	 * @param hostName
	 * @param port
	 * @param userName
	 * @param password
	 * @param paramList
	 *            参数1为远程文件路径
	 * @param result
	 */
	public void rm(String hostName, String port, String userName,
			String password, List paramList, Map result) {
		// 1.校验参数
		if (paramList == null || paramList.isEmpty()) {
			logger.error("操作参数为空");
			result.put("errCode", "1");
			result.put("errMsg", "操作参数为空");
			result.put("result", "false");
			return;
		}
		// 2.获取参数
		String filePath = String.valueOf(paramList.get(0));
		try {
			// 3.连接SFTP
			login(hostName, port, userName, password);
			// 4.删除远程文件
			try {
				// As with mkdir, a refusal by the server ends up as errCode 0, result false, and
				// the server message in errMsg.
				sftpChl.rm(filePath);
				result.put("errCode", "0");
				result.put("errMsg", "");
				result.put("result", "true");
			} catch (SftpException e) {
				logger.error(
						"删除远程文件[" + filePath + "]失败:"
								+ e.getMessage(), e);
				result.put("errCode", "0");
				result.put("errMsg", "删除远程文件[" + filePath + "]失败:"
						+ e.getMessage());
				result.put("result", "false");
				return;
			}
		} catch (JSchException t) {
			logger.error(
					"操作删除远程文件[" + filePath + "]失败:"
							+ t.getMessage(), t);
			result.put("errCode", "99");
			result.put("errMsg", "操作删除远程文件[" + filePath + "]失败:"
					+ t.getMessage());
			result.put("result", "false");
			return;
		} finally {
			logout();
		}
	}

	/**
	 * 删除远程目录
	 * 
	 * @param hostName
	 * @param port
	 * @param userName
	 * @param password
	 * @param paramList
	 *            参数1为远程目录路径
	 * @param result
	 */
	public void rmdir(String hostName, String port, String userName,
			String password, List paramList, Map result) {
		// 1.校验参数
		if (paramList == null || paramList.isEmpty()) {
			logger.error("操作参数为空");
			result.put("errCode", "1");
			result.put("errMsg", "操作参数为空");
			result.put("result", "false");
			return;
		}
		// 2.获取参数
		String fileDir = String.valueOf(paramList.get(0));
		try {
			// 3.连接SFTP
			login(hostName, port, userName, password);
			// 4.删除远程目录
			try {
				// Any refusal from the server, such as for a directory that still has entries,
				// follows the same errCode 0 / result false path.
				sftpChl.rmdir(fileDir);
				result.put("errCode", "0");
				result.put("errMsg", "");
				result.put("result", "true");
			} catch (SftpException e) {
				logger.error(
						"删除远程目录[" + fileDir + "]失败:"
								+ e.getMessage(), e);
				result.put("errCode", "0");
				result.put("errMsg", "删除远程目录[" + fileDir + "]失败:"
						+ e.getMessage());
				result.put("result", "false");
				return;
			}
		} catch (JSchException t) {
			logger.error(
					"操作删除远程目录[" + fileDir + "]失败:"
							+ t.getMessage(), t);
			result.put("errCode", "99");
			result.put("errMsg", "操作删除远程目录[" + fileDir + "]失败:"
					+ t.getMessage());
			result.put("result", "false");
			return;
		} finally {
			logout();
		}
	}

	/**
	 * 远程文件重命名
	 * 
	 * @param hostName
	 * @param port
	 * @param userName
	 * @param password
	 * @param paramList
	 *            参数1为旧远程文件路径，参数2为新远程文件路径
	 * @param result
	 */
	public void rename(String hostName, String port, String userName,
			String password, List paramList, Map result) {
		// 1.校验参数
		if (paramList == null || paramList.isEmpty()) {
			logger.error("操作参数为空");
			result.put("errCode", "1");
			result.put("errMsg", "操作参数为空");
			result.put("result", "false");
			return;
		}
		// rename needs two entries, so a one-element list stops here with code 2 before any
		// connection is made; entries beyond the second are ignored.
		if (paramList.size() < 2) {
			logger.error("操作参数个数小于2");
			result.put("errCode", "2");
			result.put("errMsg", "操作参数个数小于2");
			result.put("result", "false");
			return;
		}
		// 2.获取参数
		String oldPath = String.valueOf(paramList.get(0));
		String newPath = String.valueOf(paramList.get(1));
		try {
			// 3.连接SFTP
			login(hostName, port, userName, password);
			// 4.重命名远程文件
			try {
				// Both paths go to the server unchanged; for example, ["/in/a.txt", "/done/a.txt"]
				// moves a.txt between those directories if the server allows it.
				sftpChl.rename(oldPath, newPath);
				result.put("errCode", "0");
				result.put("errMsg", "");
				result.put("result", "true");
			} catch (SftpException e) {
				logger.error(
						"远程文件[" + oldPath + "]重命名为[" + newPath
								+ "]失败:" + e.getMessage(), e);
				result.put("errCode", "0");
				result.put("errMsg", "远程文件[" + oldPath + "]重命名为["
						+ newPath + "]失败:" + e.getMessage());
				result.put("result", "false");
				return;
			}
		} catch (JSchException t) {
			logger.error(
					"操作远程文件[" + oldPath + "]重命名为[" + newPath
							+ "]失败:" + t.getMessage(), t);
			result.put("errCode", "99");
			result.put("errMsg", "操作远程文件[" + oldPath + "]重命名为["
					+ newPath + "]失败:" + t.getMessage());
			result.put("result", "false");
			return;
		} finally {
			logout();
		}
	}
}
