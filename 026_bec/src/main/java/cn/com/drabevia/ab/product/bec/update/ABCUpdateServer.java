/*
 * Serves plugin files to other clients over a plain TCP protocol, running as an Eclipse Job. run
 * binds a ServerSocket on the configured port and starts one ABCUpdateHandler thread per
 * connection until stopServer sets stop and closes the socket. Each handler reads a CSV request to
 * end of stream, then answers every requested name in order through sendFile: ".jar" names come
 * straight from downloadPluginsDir, while ".jardir" names are zipped from a bundle directory under
 * pluginsDir into a temporary jar in compressCacheDir, sent, and deleted. initdir sets up the
 * directory fields once, under synchronization, before any handler serves files.
 */
package cn.com.drabevia.ab.product.bec.update;

import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * 插件更新服务端。 用于程序自动更新.
 */
public class ABCUpdateServer extends Job {
    /**
     * Lazily created shared instance; the constructor stays public, so further instances can still
     * be made.
     */
    private static ABCUpdateServer instance=null;
    public static ABCUpdateServer getInstance(){
        if(instance==null){
            instance =new ABCUpdateServer();
        }
        return instance;
    }
    
	/**
	 * downloadPluginsDir is the "plugins" directory beside the configuration directory, created if
	 * absent; a failure is only logged and leaves the field null.
	 */
	public ABCUpdateServer() {
		super("插件下载服务"); 
		try {
			Location configLocation = Platform.getConfigurationLocation();
			File configDir = new File(FileLocator.toFileURL(configLocation.getURL()).getFile());
			this.downloadPluginsDir = new File(configDir.getParentFile(),"plugins");
			if(!downloadPluginsDir.exists() ||(!downloadPluginsDir.isDirectory())){
                downloadPluginsDir.mkdirs();
            }
		} catch (IOException e) {
			logger.error("准备download/plugins目录失败", e);
		}
	}

	/**
	 * Set only after initdir succeeds, so a failed setup is retried by the next handler.
	 */
	private boolean inited = false;
	/**
	 * Fixed header length: the file size is written as ASCII digits and padded with zero bytes to
	 * this length on both ends.
	 */
	public static final int FILE_MAX_SIZE_LEN = 128;

	private int port;

	private boolean stop = false;
	private boolean started = false;
	private File compressCacheDir;
	private File pluginsDir;
	private static String compressCache = "compressCache";

	private File downloadPluginsDir;

	private static final Log logger = LogFactory.getLog(ABCUpdateServer.class);

	//<id>_<major>.<minor>[.<micro>[.<qualifier>]]
	private static Pattern bundleDirPattern;
	/**
	 * Group 1 is the bundle id and group 2 the version; for "com.acme.core_1.0.2.v2" that gives
	 * "com.acme.core" and "1.0.2.v2".
	 */
	private static String idVersionPatternStr = "(.+)_(\\d+\\.\\d+(\\.\\d+(\\.[^.]+)?)?)";
	static {
		bundleDirPattern = Pattern.compile(idVersionPatternStr);
	}

	/**
	 * Serves one connection: it reads the whole request, writes one header and body per served
	 * file, then closes the socket.
	 */
	private class ABCUpdateHandler extends Thread {
		private Socket socket;
		
		/**
		 * @param socket
		 */
		public ABCUpdateHandler(Socket socket) {
			this.socket = socket;
		}
		
		public void run() {
            try{
                initdir();
                InputStream is = socket.getInputStream();
                OutputStream os = socket.getOutputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length = 0;
                // Reads until end of stream, which arrives when the client half-closes its output
                // after sending the request.
                while ((length = is.read(buffer)) > 0) {
                    bos.write(buffer, 0, length);
                }
                String[] infoArray = CsvUtil.csvToStringArray(new String(bos.toByteArray()));
                //infoArray[0]是ip，infoArray[1]是oid
                String[] fileNames = new String[infoArray.length-2];
                System.arraycopy(infoArray, 2, fileNames, 0, fileNames.length);

                logger.info("收到插件下载请求，ip="+infoArray[0]+"，oid="+infoArray[1]);

                for (int i = 0; i < fileNames.length; i++) {
                    if (fileNames[i].endsWith(".jar")) {
                        // Jar names are resolved inside downloadPluginsDir, so a name that leads
                        // outside it raises FileNotFoundException and ends this handler.
                        sendFile(resolveInside(downloadPluginsDir, fileNames[i]), os);
                    }
                    if (fileNames[i].endsWith(".jardir")) {
                        File localFile = compress(fileNames[i]);
                        try {
                            sendFile(localFile, os);
                        } finally {
                            // The compressed jar is only a temporary transfer copy and is deleted
                            // even when sending fails.
                            localFile.delete();
                        }
                    }
                }
                socket.shutdownOutput();
                socket.close();
            }catch (IOException e) {
                logger.error(e.getMessage(), e);
                try {
                    socket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends one file: its size as a header of FILE_MAX_SIZE_LEN bytes, then its content.
     */
    private static void sendFile(File localFile, OutputStream os) throws IOException {
        FileInputStream fis = new FileInputStream(localFile);
        try {
            //文件大小，作为header回复客户端
            String fileSize = String.valueOf(localFile.length());
            byte[] fzBytes = fileSize.getBytes();
            byte[] header = new byte[FILE_MAX_SIZE_LEN];
            System.arraycopy(fzBytes, 0, header, 0, fzBytes.length);
            os.write(header);

            byte[] buffer = new byte[16384];
            int length = 0;
            while ((length = fis.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();
        } finally {
            fis.close();
        }
    }

    private ServerSocket serverSocket;
    
    protected IStatus run(IProgressMonitor monitor) {
    	 // Same preference lookup as the client's connect, defaulting to 55024.
    	 port = Platform.getPreferencesService().getInt("cn.com.drabevia.ab.client.update", "port",  55024, null);
         try {
             // Backlog of 10 pending connections, bound to the address of the local host name.
             serverSocket = new ServerSocket(port,10,InetAddress.getLocalHost());
         } catch (UnknownHostException e1) {
             e1.printStackTrace();
         } catch (IOException e1) {
             e1.printStackTrace();
         }
        started = true;
        logger.info("ABCUpdateServer 开始启动... 监听端口： " + port);

        Socket socket = null;
		// stopServer closes serverSocket, making accept throw; the error is logged and the loop
		// then exits on the stop flag.
		while (!stop) {
			try {
				socket = serverSocket.accept();
				new ABCUpdateHandler(socket).start();
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}
		
		logger.info("停止ABC plugins update！");
		try {
		    if(serverSocket != null) {
		        serverSocket.close();
		    }
        } catch (IOException e) {
            e.printStackTrace();
        }
		return Status.OK_STATUS;
	}

	/**
	 * 压缩目录
	 * 
	 * @param dirName
	 * @throws IOException
	 */
	private File compress(String dirName) throws IOException {
	    // Returns the temporary jar, or null when the named path is not a directory, its name does
	    // not match bundleDirPattern, or the temporary file could not be created.
	    File jar_file = null;
		// 从xxxx.jardir=>xxxx
		dirName = dirName
				.substring(0, dirName.length() - 7);
		// The ".jardir" suffix, 7 characters, has already been removed, so "org.foo_1.2.3.jardir"
		// is looked up as directory "org.foo_1.2.3".
		File file = resolveInside(pluginsDir, dirName);
		if (!file.exists())
			throw new FileNotFoundException();

		if (file.isDirectory()) {
			Matcher m = bundleDirPattern.matcher(dirName);
			if (m.matches()) {
				ZipOutputStream out = null;
				try {
					// Temporary files go to compressCacheDir, which initdir empties on first use,
					// so leftovers do not pile up across runs.
					jar_file = File.createTempFile(dirName, ".jar", compressCacheDir);
					out = new ZipOutputStream(new FileOutputStream(jar_file));
					File dir = new File(pluginsDir, dirName);
					// Entry names start at the bundle directory itself, so the archive holds its
					// contents without the directory's own name.
					zipDir(dir, out, "");
				} catch (IOException e) {
					logger.error("压缩插件目录发生错误, " + e.getMessage(), e);
				} finally {
					if (out != null) {
						out.close();
					}
				}
			}
		}
		return jar_file;
	}

	/**
	 * Rejects any name whose canonical path is not strictly below base; with base
	 * "/opt/app/plugins", "../x.jar" resolves to "/opt/app/x.jar" and "." to base itself, and both
	 * throw FileNotFoundException. A null base skips the check.
	 */
	private static File resolveInside(File base, String name) throws IOException {
		File file = new File(base, name);
		if (base != null) {
			String basePath = base.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			if (!file.getCanonicalPath().startsWith(prefix)) {
				throw new FileNotFoundException(name);
			}
		}
		return file;
	}

	/**
	 * 递归压缩方法
	 * @param dir 待压缩的文件夹
	 * @param out 压缩输出流
	 * @param entryPrefix 条目名前缀
	 * @throws IOException
	 */
	private void zipDir(File dir, ZipOutputStream out, String entryPrefix)
			throws IOException {
		// Writes dir's children into out with names prefixed by entryPrefix, recursing into
		// subdirectories with a longer prefix.
		File[] children = dir.listFiles();
        List filesList=new ArrayList(Arrays.asList(children));
        // 目录在前，文件在后，同类按路径排序
        Collections.sort(filesList, new Comparator(){
        
            public int compare(Object o1,Object o2){
                File f1=(File)o1;
                File f2=(File)o2;
                // Directories sort before files, and within each group by path, so entries are
                // written in a fixed order for the same tree.
                int type1=(f1.isDirectory())?0:1;
                int type2=(f2.isDirectory())?0:1;
                if(type1!=type2){
                    return type1-type2;
                }else{
                    return f1.getPath().compareTo(f2.getPath());
                }
            }   
        });
        
		for (Iterator it = filesList.iterator(); it.hasNext();) {
		    File child = (File) it.next();
			// A directory gets its own entry ending in "/" before its contents are added under
			// that prefix.
			if (child.isDirectory()) {
				// 目录，递归
				out.putNextEntry(new ZipEntry(entryPrefix + child.getName() + "/"));
				out.closeEntry();
				zipDir(child, out, entryPrefix + child.getName() + "/");
			} else if (child.isFile()) {
				out.putNextEntry(new ZipEntry(entryPrefix + child.getName()));
				InputStream is = null;
				try {
					is = new FileInputStream(child);
					byte[] buffer = new byte[4096];
					int length = 0;
					while ((length = is.read(buffer)) > 0) {
						out.write(buffer, 0, length);
					}
				} finally {
					// The entry is closed even when reading the file fails.
					out.closeEntry();
					is.close();
				}
			}
		}
	}

	/**
	 * Synchronized because several handler threads call it; only the first successful call does
	 * the work.
	 */
	private synchronized void initdir() {
	    if(inited) {
            return;
        }
		File configDir;
        try {
            Location configLocation = Platform.getConfigurationLocation();
            configDir = new File(FileLocator.toFileURL(configLocation.getURL()).getFile());
        } catch (Throwable e) {
            logger.warn("无法找到configuration的父目录", e);
            return;
        }
		// pluginsDir is derived the same way as downloadPluginsDir in the constructor, the
		// "plugins" directory beside the configuration directory.
		pluginsDir = new File(configDir.getParent(), "plugins");
		if (!pluginsDir.exists() || !pluginsDir.isDirectory()) {
			logger.warn("无法找到plugins目录");
            return;
		}
		// jardir压缩成的jar保存在缓存目录下，初始化时清空该目录
		compressCacheDir = new File(pluginsDir, compressCache);
		// Only regular files are removed from an existing cache; subdirectories are left in place.
		if (!compressCacheDir.exists() || !compressCacheDir.isDirectory())
			compressCacheDir.mkdir();
		else {// 清理缓存文件
			File[] oldFiles = compressCacheDir.listFiles();
			for (int i = 0; i < oldFiles.length; i++) {
				if (oldFiles[i].isFile())
					oldFiles[i].delete();
			}
		}
		
	    inited = true;
	}
	
	/**
	 * Set in run before the accept loop starts.
	 */
	public boolean isStarted() {
	    return started;
	}

	/**
	 * Closing the socket is needed as well as setting the flag, because run is blocked in accept
	 * and only checks stop after accept returns or throws.
	 */
	public void stopServer() {
		this.stop = true;
		if(serverSocket != null) {
		    try {
                serverSocket.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
		}
	}
}
