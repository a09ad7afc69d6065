/*
 * Keeps workspace resource files in step with remote resource clients and gives class loaders for
 * the "default projects", which are the workspace directories on disk that hold a classes folder.
 * Each file carries a content stamp: an MD5 hex string kept in a marker together with the file's
 * local timestamp. updateFile compares that stamp with each IResourceClient and then downloads or
 * deletes the file. After init is called, InitPathStampCacheJob indexes the stamps of the watched
 * folders and registers a file monitor on each file. Changes land in updateCache, and
 * updateCacheJob folds them into pathStampCache every updatePeriod ms and sends them as CSV to the
 * registered listeners.
 */
package cn.com.drabevia.ab.resource;

import cn.com.drabevia.commons.csv.CsvUtil;

import java.beans.PersistenceDelegate;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class ResourcePlugin extends Plugin {
	
	//缓存变更的文件路径、md5
	private ConcurrentHashMap<String, String> updateCache = new ConcurrentHashMap<String, String>();

	/**
	 * Delay in milliseconds that updateCacheJob waits before its next run.
	 */
	private long updatePeriod = 1000L;
	
	/**
	 * System job that reschedules itself. Each run publishes the batch of changes gathered since
	 * the previous run.
	 */
	private class updateCacheJob extends Job{

		public updateCacheJob() {
			super("同步缓存pathStampCache");
			this.setSystem(true);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			//本次修改的文件
			if(!updateCache.isEmpty()){
				// The batch is copied into a local map and updateCache is then cleared, so
				// listeners receive only this run's entries and later changes collect for the next
				// run.
				Map updateCacheTmp = new HashMap();
				updateCacheTmp.putAll(updateCache);
				updateCache.clear();
				// Merges the batch into the full cache, so getPathStampCache shows the new stamps.
				pathStampCache.putAll(updateCacheTmp);
				// Only the changed entries go into the CSV, not the whole pathStampCache.
				String updaqteCacheCsv = CsvUtil.mapToCsv(updateCacheTmp);
				//公共的监听机制 快速
				for (IResourceChangeListener listener : resourceChangeListeners) {
					// Each listener is isolated, so one that throws cannot stop the others or skip
					// the reschedule below.
					try {
						//新的变更通知机制
						listener.handle(updaqteCacheCsv);
					} catch (Throwable e) {
					// do nothing
					}
				}
			}
			//重新设置定时器
			this.schedule(updatePeriod);
			// Because the job reschedules itself before returning, it keeps running once
			// updateCacheJob is first scheduled in init.
			return Status.OK_STATUS;
		}
    	
    }
	
	//公共的监听机制
	private List<IResourceChangeListener> resourceChangeListeners = new ArrayList<IResourceChangeListener>();

    /**
     * 增加文件内容变更的监听器
     * @param listener
     */
    public void addResourceChangeListener(IResourceChangeListener listener) {
    	// Listeners are called from the updateCacheJob thread with the CSV of each non-empty
    	// batch.
    	resourceChangeListeners.add(listener);
    }

	// 监控缓存时间
    private long monitorFilePeriod = 60 * 1000;
    //文件路径、md5
	private ConcurrentHashMap<String, String> pathStampCache = new ConcurrentHashMap<String, String>();
	//与排除的资源后缀关联
    private String[] fileExtensionArray = new String[0];
    /**
     * Preference key read under the "Platform" qualifier by isDebug.
     */
    private static final String DEBUGMODE="debugMode";
    
    
    /**
     * One-shot system job. It stamps every watched file into pathStampCache and registers the
     * listener below with FileMonitor for each file.
     */
    public class InitPathStampCacheJob extends Job{
		public InitPathStampCacheJob() {
			super("初始化pathStampCache");
			this.setSystem(true);
		}
		
		/**
		 * Shared callback for every monitored file. It receives an absolute filesystem location
		 * and queues a fresh stamp instead of writing pathStampCache directly.
		 */
		IFileChangeListener listener = new IFileChangeListener() {
			
			// The root is captured once, when the job object is built.
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

			public void fileChanged(String filename) {
				// Converts the disk location to the workspace full path, so the key matches the
				// keys written by addFolderToCache.
				String path = locationToPath(root, filename).toString();
				IFile iFile = root.getFile(new Path(path));
				// Stays empty when the file no longer exists or refreshing fails, which marks the
				// path as removed in the batch.
				String stamp = "";
				try {
					// Refreshing first lets exists and getContents see the current disk state
					// rather than the stale workspace model.
					iFile.refreshLocal(IResource.DEPTH_ZERO, null);
					if (iFile.exists()) {
						stamp = createFileStamp(iFile);
					}
				} catch (CoreException e) {
					//ignore
				}
				//变更先写入updateCache，由updateCacheJob定时合并到pathStampCache
				updateCache.put(path, stamp);
			}
			
		};
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			initPathStampCache();
			return Status.OK_STATUS;
		}
		
		
		public int total = 0;

		private void initPathStampCache() {
			logger.info("初始化pathStampCache开始...");
			long begin = System.currentTimeMillis();
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			// Also fills the plugin's defaultProjects field, because getDefaultProjects caches its
			// result there.
			defaultProjects = getDefaultProjects();
			for (int i = 0; i < defaultProjects.length; i++) {
				String defaultProjectPath = defaultProjects[i].getLocation()
						.toString();
				// Only the classes, resources and dsr folders and the root dictionary.jar of each
				// project are indexed and monitored.
				File classesFolder = new File(defaultProjectPath + "/classes/");
				if (classesFolder.exists()) {
					addFolderToCache(root, classesFolder);
				}
				File resourcesFolder = new File(defaultProjectPath
						+ "/resources/");
				if (resourcesFolder.exists()) {
					addFolderToCache(root, resourcesFolder);
				}
				File dsrFolder = new File(defaultProjectPath + "/dsr/");
				if(dsrFolder.exists()){
					addFolderToCache(root, dsrFolder);
				}
				// dictionary.jar is always recorded and monitored, with an empty stamp if it is
				// missing, so the listener reports it once it appears.
				IFile dictionaryIFile = defaultProjects[i].getFile("dictionary.jar");
				String path = dictionaryIFile.getFullPath().toString();
				String stamp = "";
				if (dictionaryIFile.exists()) {
					try {
						stamp = createFileStamp(dictionaryIFile);
					} catch (CoreException e) {
						//ignore
					}
				}
				pathStampCache.put(path, stamp);
				FileMonitor.getInstance().addFileChangeListener(listener,
						dictionaryIFile.getLocation().toString(),
						monitorFilePeriod);
			}
			long end = System.currentTimeMillis();
			logger.info("初始化pathStampCache完成，用时" + (end - begin) + "毫秒.");
		}

		/**
		 * Recursive walk. The filter applies to directory names as well as file names. With the
		 * default exclusions ".class|.java|.comment", "Foo.class" is skipped and "a.xml" is kept.
		 * The returned map is pathStampCache itself.
		 */
		private Map addFolderToCache(IWorkspaceRoot root, File file) {
			FilenameFilter filter = new FilenameFilter(){
				public boolean accept(File dir, String name) {
					// fileExtensionArray is read at call time, so init must set it before this job
					// runs.
					for (int i = 0; i < fileExtensionArray.length; i++) {
						if(name.endsWith(fileExtensionArray[i])){
							return false;
						}
					}
					return true;
				}
			};
			File[] files = file.listFiles(filter);
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					addFolderToCache(root, files[i]);
				} else {
					// The key is the workspace full path, for example "/proj/classes/a.xml", not
					// the disk location.
					String path = locationToPath(root, files[i].getPath())
							.toString();
					IFile iFile = root.getFile(new Path(path));
					String stamp = "";
					try {
						stamp = createFileStamp(iFile);
					} catch (CoreException e) {
						//ignore
					}
					pathStampCache.put(path, stamp);
					// The monitor is handed the disk path and the 60-second monitorFilePeriod.
					FileMonitor.getInstance().addFileChangeListener(listener,
							files[i].getPath(), monitorFilePeriod);
				}
			}
			return pathStampCache;
		}

		/**
		 * Maps a disk location to a workspace path by taking the first workspace file found for
		 * it. The location must lie inside a project known to the workspace, because element 0 is
		 * used without a check.
		 */
		private IPath locationToPath(IWorkspaceRoot root, String locationPath) {
			IPath path = null;
			IPath location = new Path(locationPath);
			IFile[] files = root.findFilesForLocation(location);
			path = files[0].getFullPath();
			return path;
		}
	}
    
    /**
     * 获取pathStampCache,用英文逗号作为分隔符
     * @return
     */
    public String getPathStampCache(){
    	// Serialises the whole cache with CsvUtil; entries are separated by commas, as the javadoc
    	// says.
    	return  CsvUtil.mapToCsv(pathStampCache);
    }
    
    /**
     * Must be called after the bundle is available, since it reads the bundle id. It loads the
     * exclusion list before it schedules the two jobs that depend on it.
     */
    public void init(){
    	String bundleId=this.getBundle().getSymbolicName();
    	String defaultValue=".class|.java|.comment";
    	// Falls back to the default list when the fileExtensions preference is unset.
    	String fileExtensions=this.getPreference(bundleId,"fileExtensions",defaultValue);
    	// The pipe is a regex metacharacter, so it is escaped. ".class|.java|.comment" splits into
    	// three suffixes.
    	fileExtensionArray=fileExtensions.split("\\|");
    	// Scheduled without delay. updateCacheJob runs in parallel and simply finds updateCache
    	// empty until files start changing.
    	new InitPathStampCacheJob().schedule();
    	new updateCacheJob().schedule();
    }

	/**
	 * Replaces java.beans.DefaultPersistenceDelegate.mutatesTo. Through reflection it reads the
	 * superclass's private "constructor" field and calls its private "definesEquals" method. If
	 * there are no constructor properties, or the class does not define equals, it falls back to
	 * mutatesTo2; otherwise it uses equals. Any reflection failure prints the trace and returns
	 * true.
	 */
	class DefaultPersistenceDelegate extends java.beans.DefaultPersistenceDelegate {
		
		@Override
		protected boolean mutatesTo(Object oldInstance, Object newInstance) {
			try {
				Field field = this.getClass().getSuperclass().getDeclaredField(
						"constructor");
				field.setAccessible(true);
				String[] oldConstructor = (String[]) field.get(this);
				Method method = this.getClass().getSuperclass()
						.getDeclaredMethod("definesEquals", Object.class);
				method.setAccessible(true);
				Boolean definesEqualsFlag = (Boolean) method.invoke(this,
						oldInstance);
				if (oldConstructor.length == 0 || !definesEqualsFlag) {
					return mutatesTo2(oldInstance, newInstance);
				} else {
					return oldInstance.equals(newInstance);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		/**
		 * Compares class names instead of Class objects, so same-named classes from different
		 * class loaders still count as mutable into one another. A null on either side gives
		 * false.
		 */
		private boolean mutatesTo2(Object oldInstance, Object newInstance) {
			if (newInstance == null || oldInstance == null) {
				return false;
			}
			if (!oldInstance.getClass().getName().equals(
					newInstance.getClass().getName())) {
				return false;
			}
			return true;
		}
	}
	
	private static final Log logger = LogFactory.getLog(ResourcePlugin.class);
	
    /**
     * Preference qualifier used only for the debug-mode lookup.
     */
    private static final String PLATFORM_QUALIFIER = "Platform";
	
	/**
	 * CHECKTIME holds the last time updateFile checked the file, in epoch milliseconds. CREATETIME
	 * holds the file's local timestamp when VALUE, the MD5 stamp, was computed. needCreateStamp
	 * compares CREATETIME with the current local timestamp.
	 */
	static final private String STAMP_ATTRIBUTE_CHECKTIME = "CHECKTIME";
	
	static final private String STAMP_ATTRIBUTE_CREATETIME = "CREATETIME";
	
	static final private String STAMP_ATTRIBUTE_VALUE = "VALUE";
	
	/**
	 * Marker type that holds the stamp. createFileStamp keeps at most one per file, and readers
	 * use markers[0].
	 */
	static final private String STAMP_MARKER = "cn.com.drabevia.ab.resource.stamp";
	
	//资源客户端扩展点ID
	static final private String EXTENSIONPOINT_resourceClient = "cn.com.drabevia.ab.resource.resourceClient";
	
	/**
	 * Placeholder that evaluatePath replaces with a project name.
	 */
	static final private String PRJ_VAR="${project_name}";

	//插件静态操作对象
	private static ResourcePlugin plugin;

	/**
	 * Returns the instance stored by the constructor, or null before the plugin is created.
	 */
	public static ResourcePlugin getDefault() {
		return plugin;
	}

	//更新检测时间间隔
    private long checkInterval=-1;
    
    /**
     * Lazily filled by isDebug and then reused, so later changes to the preference are not seen.
     */
    private Boolean debugObject;
    
	//工程类加载器
	private ProjectClassLoader[] defaultProjectClassLoaders;
	//关联的工程
	private IProject[] defaultProjects;

	//文件更新检测时间缓存
	private Map fileCheckedCache = new Hashtable();
	
	/**
	 * -1 means not yet read. updateFile loads it once from preferences, where the default is 0 and
	 * disables the interval check.
	 */
	private long fileUpdateInterval=-1;
	
	//用户缺省资源类加载器
	private ClassLoader parentResourceClassLoader;
	
	private List<IProjectClassLoaderListener> projectClassLoaderListeners = new ArrayList<IProjectClassLoaderListener>();
	
	/**
	 * ProjectClassLoader per project name, created on demand by getProjectClassLoader.
	 */
	private ConcurrentHashMap<String, ProjectClassLoader> projectClassLoaderMap = new ConcurrentHashMap<String, ProjectClassLoader>();

	//List<IResourceClient>
	private List resourceClientList;
	
	/**
	 * Gives each thread its own stack, created lazily by getProjectClassLoaderUsedStack.
	 */
	private ThreadLocal<Stack<Object[]>> projectClassLoaderUsedStack = new ThreadLocal<Stack<Object[]>>();

	/**
	 * Stores the static instance before anything else. Any failure to replace the java.beans
	 * delegate is swallowed, so construction continues.
	 */
	public ResourcePlugin() {
		super();
		plugin=this;
		//Sun JVM 下替换java.beans默认的PersistenceDelegate
		try{
			replaceMutatesToNethod();
		}catch(Exception e){
			//ignore
		}
	}
	 /**
	  * Acts only when the java.vendor property starts with the prefix checked below. It writes a
	  * new DefaultPersistenceDelegate into the private defaultPersistenceDelegate field of
	  * java.beans.MetaData, found through reflection. A missing class or field throws, and the
	  * constructor ignores it.
	  */
	 private void replaceMutatesToNethod() throws Exception {
		String javaVendor = System.getProperty("java.vendor");
		if(!javaVendor.startsWith("Sun")){
			return;
		}
		Class metaDataClass = Class.forName("java.beans.MetaData") ;
	    Field defaultPersistenceDelegate = metaDataClass.getDeclaredField("defaultPersistenceDelegate") ;
	    defaultPersistenceDelegate.setAccessible(true) ;
	    defaultPersistenceDelegate.set(PersistenceDelegate.class, new DefaultPersistenceDelegate());
	 }

	public void addProjectClassLoaderListener(
			IProjectClassLoaderListener listener) {
		projectClassLoaderListeners.add(listener);
	}

	/**
	 * 用输入流内容往指定的文件里面追加数据。
	 * 
	 * @param pathStr
	 * @param is
	 * @return
	 */
	private IFile appendFileFromInputStream(String pathStr, InputStream is) {
		IPath path = new Path(pathStr);
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);

		// 创建路经上所有父级文件夹. Folder
		List parentsToCreate = new ArrayList();
		IContainer parent = file.getParent();

		// Walks up from the file, refreshing each ancestor so that exists reflects the disk, and
		// collects the missing ones until it finds one that exists. For /p/a/b/f.txt where /p
		// exists, the list is [b, a].
		while (true) {
			if (!parent.isSynchronized(IResource.DEPTH_ZERO)) {
				try {
					parent.refreshLocal(IResource.DEPTH_ZERO, null);
				} catch (CoreException e) {
					logger.error("刷新失败:" + parent.toString(), e);
				}
			}
			if (parent.exists()) {
				break;
			}
			parentsToCreate.add(parent);
			parent = parent.getParent();
		}

		// Creates the missing folders from the top down, a before b, so that each parent exists
		// before its child.
		for (int i = parentsToCreate.size() - 1; i >= 0; i--) {
			Object obj = parentsToCreate.get(i);
			// A missing ancestor that is not a folder, such as a project, cannot be created here,
			// so the method returns null.
			if (!(obj instanceof IFolder)) {
				logger.error("无法创建资源的文件夹路径:" + pathStr);
				return null;
			}
			IFolder folder = (IFolder) obj;
			try {
				// A failure is ignored here; the later create or append will fail and be logged.
				folder.create(true, true, null);
			} catch (CoreException e) {
				// ignore
			}
		}
		try {
			// A new file is created from the stream. An existing one gets the stream appended,
			// with force on and no local history kept.
			if (!file.exists()) {
				file.create(is, true, null);
			} else {
				file.appendContents(is, true, false, null);
			}
		} catch (CoreException e) {
			logger.error(e.getMessage(), e);
		}

		// Returns null when the write left no file behind.
		if (!file.exists()) {
			return null;
		}
		return file;
	}
	
	/**
	 * 用输入流内容往指定的文件里面追加数据.
	 * 
	 * @param resourcePath
	 * @param contentStream
	 */
	public void appendResourceContent(String resourcePath, InputStream contentStream){
		// The resulting IFile, or null on failure, is discarded.
		appendFileFromInputStream(resourcePath, contentStream);
	}
    
    public void clearFileCheckedCache() {
        // After clearing, the next updateFile for each path asks the clients again, regardless of
        // debug mode.
        fileCheckedCache.clear();
    }
	
	/**
	 * Loads the whole content into memory, hashes it with MD5 and returns 32 lowercase hex
	 * characters. The marker is then replaced with one holding VALUE and CREATETIME. CHECKTIME is
	 * lost with the old markers. If reading or hashing fails, it returns "fail" plus the current
	 * millis and leaves the markers unchanged.
	 */
	private String createFileStamp(IFile file) throws CoreException {
		InputStream is = null;
		String stampValue;
		try{
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    is = file.getContents();
		    
		    // 分块读取
		    byte[] buffer = new byte[4096];
		    int length = 0;
		    // Reads until read returns -1 (end of stream); the 4096-byte buffer never yields a
		    // 0-byte read.
		    while ((length = is.read(buffer)) > 0) {
		        baos.write(buffer, 0, length);
		    }
		    MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] result =md.digest(baos.toByteArray());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < result.length; i++) {  
	              String hexByte = Integer.toHexString(0xFF & result[i]);  
	              // Integer.toHexString drops leading zeros, so byte 0x0A gives "a" and is padded
	              // to "0a", which keeps each byte at two characters.
	              if (hexByte.length() < 2)  
	            	  sb.append('0');  
	              sb.append(hexByte);  
	        }
			stampValue = sb.toString();
		}catch(Exception e){
			logger.error(e.getMessage(), e);
			// The value changes each millisecond, so it will not match a real MD5 stamp reported
			// by a client.
			return "fail"+Long.toString(System.currentTimeMillis());
		}finally{
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				// ignore
			}
		}

		// Old stamp markers are deleted first, so markers[0] in the readers is always the current
		// stamp.
		IMarker[] oldMarkers=file.findMarkers(STAMP_MARKER, false,
				IFile.DEPTH_ZERO);
		for (int i = 0; i < oldMarkers.length; i++) {
			oldMarkers[i].delete();
		}
		IMarker marker = file.createMarker(STAMP_MARKER);
		marker.setAttribute(STAMP_ATTRIBUTE_VALUE, stampValue);
		// Stores the local timestamp as a string, because needCreateStamp compares it with
		// String.valueOf(getLocalTimeStamp()).
		marker.setAttribute(STAMP_ATTRIBUTE_CREATETIME, String.valueOf(file
				.getLocalTimeStamp()));
		return stampValue;
	}
	
    /**
     * 从网络下载指定路径的资源
     * @param pathStr
     * @return
     */
    private IFile downloadFile(String pathStr,IResourceClient client) {
    	IFile file=null;
    	URL url = null;
    		// The client maps the workspace path to a download URL; a null URL ends the download.
    		url = client.getResourceUrl(pathStr);
    	if(url==null){
    		logger.error("获取资源链接失败:"+pathStr);
    		return null;
    	}
		// With retry = 2 the loop makes up to three attempts. Only the IOException from the last
		// attempt is logged, and then null is returned.
		int retry = 2;
		for (int i = 0; i <= retry; i++) {
			try {
		        // Replaces the local file completely, not by appending, through
		        // writeFileFromInputStream.
		        file = writeFileFromInputStream(pathStr, url.openStream());
		        if(file!=null&&logger.isDebugEnabled()){
		        	logger.debug("成功下载资源:" + pathStr);
		        }
		        // Stamping right after the write gives the marker the MD5 and timestamp of the
		        // downloaded content, so the next check can reuse it.
		        createFileStamp(file);
		        return file;
			} catch (IOException e) {
				if (i == retry) {
					logger.error("下载资源文件失败:" + pathStr+", url:"+url, e);
					return null;
				}
			} catch (CoreException e) {
				logger.error("创建文件stamp失败," + pathStr, e);
				return file;
			}
		}
		return null;
	}
	
    /**
     * 解析工程名称变量
     * @param className 类名
     * @param path 来源路径
     * @return
     */
	public String evaluatePath(String className, String path) {
		// Only the first occurrence is replaced. For path "/${project_name}/x.xml" and a class
		// loaded from project "p", the result is "/p/x.xml".
		int index=path.indexOf(PRJ_VAR);
		if(index>=0){
			StringBuffer sb=new StringBuffer(path.substring(0,index));
			sb.append(getProjectName(className));
			sb.append(path.substring(index+PRJ_VAR.length()));
			path=sb.toString();
		}
		return path;
	}
	
	private synchronized long getCheckInterval(){
		if(this.checkInterval<0){
			// Read once under the bundle qualifier with a default of 0. The null context array
			// means the service's default scope order.
			this.checkInterval = Platform.getPreferencesService().getLong(getBundle().getSymbolicName(),"checkInterval", 0l, null);
		}
		return checkInterval;
	}

	/**
	 * 获取缺省工程的类加载器数组
	 * @return
	 */
	public ProjectClassLoader[] getDefaultProjectClassLoaders() {

		// Fast path without a lock. The synchronized block below checks again, so the array is
		// built only once.
		if (this.defaultProjectClassLoaders != null) {
			return this.defaultProjectClassLoaders;
		}

		synchronized (this) {
			if (this.defaultProjectClassLoaders != null) {
				return this.defaultProjectClassLoaders;
			}
			IProject[] defaultProjects =getDefaultProjects();
			// Loaders are kept in the same order as getDefaultProjects, and loadClass relies on
			// that index to match projects to loaders.
			ProjectClassLoader[] loaders = new ProjectClassLoader[defaultProjects.length];
			for (int i = 0; i < loaders.length; i++) {
				loaders[i] = this.getProjectClassLoader(defaultProjects[i]
						.getName());
			}
			this.defaultProjectClassLoaders = loaders;
			return this.defaultProjectClassLoaders;
		}
	}
	
	/**
	 * 缺省资源工程
	 */
	public IProject[] getDefaultProjects() {
		// The first result is kept for the whole session, so directories added later are not
		// picked up.
		if(this.defaultProjects!=null){
			return this.defaultProjects;
		}
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		
		// Lists the workspace root directory on disk rather than the workspace model, so a
		// directory can become a project even if it is not registered yet.
		final File rootDir = new File(root.getLocationURI().getPath());

		if (!rootDir.exists() || !rootDir.isDirectory()) {
			this.defaultProjects=new IProject[0];
		}else{
			File[] projectDirs=rootDir.listFiles();
			List result=new ArrayList();
			for(File projectDir:projectDirs){
				if(projectDir.isDirectory()){
					String projectName=projectDir.getName();
					// Skips dot-prefixed directories such as the workspace metadata folder.
					if(projectName.charAt(0)=='.'){
						continue;
					}
					if(!isProjectDir(projectDir)){
						continue;
					}					
					IProject defaultProject =root.getProject(projectName);
					if(!defaultProject.exists()){
						if (logger.isDebugEnabled()) {
							logger.debug("缺省资源工程'"+projectName+"'不存在, "
										+"该工程将被创建。");
						}						
						try {
							// Registers an unknown directory as a workspace project, using its
							// name as found on disk.
							defaultProject.create(null);
						} catch (CoreException e) {
							logger.error("创建工程'"+projectName+"'失败",e);
							continue;
						}
					}
					if (!defaultProject.isOpen()){
                        try {
                            defaultProject.open(null);
                            defaultProject.refreshLocal(IProject.DEPTH_ZERO, null);
                        } catch (CoreException e) {
                            // If opening fails, the project is deleted with deleteContent false,
                            // which keeps the files on disk, and is then created and opened again.
                            // A second failure leaves it out of the result.
                            try {
                                defaultProject.delete(false, true, null);
                                defaultProject.create(null);
                                defaultProject.open(null);
                                defaultProject.refreshLocal(IProject.DEPTH_ZERO, null);
                            } catch (CoreException e1) {                            
                                logger.error("无法打开工程'"+defaultProject.getName()+"'",e1);
                                continue;
                            }
                        }                      	   
					}
					result.add(defaultProject);
				}				
			}
			this.defaultProjects=(IProject[])result.toArray(new IProject[result.size()]);
		}
		return this.defaultProjects;
	}

	/**
	 * A directory counts as a resource project only if it contains a "classes" directory.
	 */
	private boolean isProjectDir(File projectDir) {
		if(!projectDir.isDirectory()){
			return false;
		}
		//默认的classes必须存在
		File classes=new File(projectDir,"classes");
		if(!classes.exists()||!classes.isDirectory()){
			return false;
		}
		return true;
	}

	/**
	 * Returns the CHECKTIME of the first stamp marker as a Long. It returns null when the file is
	 * missing, has no marker or the value cannot be read or parsed.
	 */
	private Long getFileCheckStamp(IFile file) {
		Long checkStamp = null;
	    if (file.exists()) {
	    	
	        try {
	            IMarker[] markers = file.findMarkers(STAMP_MARKER, false, IResource.DEPTH_ZERO);
	            if (markers != null && markers.length > 0) {
	                String checkTimeText = (String)markers[0].getAttribute(STAMP_ATTRIBUTE_CHECKTIME);
	                if (checkTimeText != null) {
	                	checkStamp=new Long(checkTimeText);
	                }
	            }
	        } catch (Exception e) {
	            // ignore
	        }
	    }
	    return checkStamp;
	}
	
	/**
	 * 获取当前的资源的时间戳
	 * @return 当前的资源的时间戳 
	 */
	public String getFileStamp(IFile file) {
	    // Reuses the VALUE of the marker while the file is synchronised and its local timestamp
	    // equals the stored CREATETIME. Otherwise it refreshes and hashes again. It returns null
	    // for a missing file or on a CoreException.
	    String currentStamp=null;
	    if (file.exists()) {
	        try {
	            if (needCreateStamp(file)) {
	                // refresh local
	                file.refreshLocal(IResource.DEPTH_ZERO, null);
	                currentStamp=createFileStamp(file);
	            }else{
	            	IMarker[] markers = file.findMarkers(STAMP_MARKER, false, IResource.DEPTH_ZERO);
		            if (markers != null && markers.length > 0) {
		                // A marker without a VALUE yields null, which triggers the fallback below.
		                currentStamp = markers[0].getAttribute(STAMP_ATTRIBUTE_VALUE,null);
		            }
	            }
	            // 没有stamp时创建
	            if (currentStamp == null) {
	                // Covers a file that has no stamp marker yet.
	                logger.info("创建资源Stamp:" + file.getLocation());	                
	                currentStamp = createFileStamp(file);                
	            }	            
	        } catch (CoreException e) {
	            // ingore
	        }
	    }
	    return currentStamp;
	}
	
	/**
	 * Makes sure the project exists and is open, and pulls files that exist on disk but not in the
	 * model into the workspace. It returns the file handle even when the file is missing, and null
	 * only when the workspace or project cannot be reached.
	 */
	private IFile getLocalFile(String pathStr) {
		if(logger.isDebugEnabled()){
			logger.debug("开始从本地获取'"+pathStr+"'");
		}
		IPath path = new Path(pathStr);
		IWorkspaceRoot root;
		try {
			root = ResourcesPlugin.getWorkspace().getRoot();
		} catch (RuntimeException e) {
			return null;
		}
		IFile file = root.getFile(path);
		IProject project = file.getProject();

		// The project named by the first path segment is created on demand, so a request for
		// /newproj/x.xml creates newproj.
		if (!project.exists()) {
			try {
					logger.warn("工程'"+project.getName()+"'不存在, 程序将自动创建");
					project.create(null);
					project.open(null);
					project.refreshLocal(IProject.DEPTH_ZERO, null);
			} catch (CoreException e) {
				logger.warn(e.getMessage(), e);
				return null;
			}
		}
		if (!project.isOpen()){
            try {
                project.open(null);
            } catch (Throwable e) {
                try {
                    logger.warn("工程'"+project.getName()+"'的.project文件不存在, 程序将自动创建");
                    project.delete(false, true, null);
                    project.create(null);
                    project.open(null);
                    project.refreshLocal(IProject.DEPTH_ZERO, null);
                } catch (Throwable e1) {
                    logger.warn(e.getMessage(), e);
                    return null;
                }
            }
 		}

		// 工作区中不存在时，检查本地文件系统中是否存在
		if (!file.exists()) {
			try {
				// Covers files copied onto disk outside the workspace, which the model does not
				// know about until refreshed.
				if (isLocalFileExist(project, path)) {
					refreshFileFromProject(project, path);
					file = root.getFile(path);
				}
			} catch (CoreException e) {
				logger.warn(e.getMessage(), e);
			}
		}

		if (file.exists()) {
			try {
				// An out-of-sync file is refreshed so that later reads see the disk content.
				if (!file.isSynchronized(IResource.DEPTH_ZERO)) {
					file.refreshLocal(IResource.DEPTH_ZERO, null);
					logger.debug("更新'" + pathStr + "'");
				}else{
					logger.debug("无需更新'" + pathStr + "'");
				}
				return file;
			} catch (CoreException e) {
				logger.warn(e.getMessage(), e);
				return null;
			}
		}

		if(logger.isDebugEnabled()){
			logger.debug("无法从本地找到" + pathStr);
		}
		// A missing file still comes back as a handle. getResourceFile therefore does not throw,
		// and updateFile can download it: the local stamp is null, so no client stamp equals it.
		return file;
	}
	
	public ClassLoader getParentResourceClassLoader(){
		return parentResourceClassLoader;
	}

	public void setParentResourceClassLoader(ClassLoader parentResourceClassLoader){
		this.parentResourceClassLoader = parentResourceClassLoader;
	}
	
    public String getPreference(String key){
    	String bundleId=this.getBundle().getSymbolicName();
        // Looks in the instance scope, then the configuration scope, then the default scope. It
        // returns null when no scope has the key.
        return Platform.getPreferencesService().getString(bundleId,key, null, 
                new IScopeContext[] { new InstanceScope(), new ConfigurationScope(),new DefaultScope()}); 
    }
    
    public String getPreference(String qualifier,String key, String defaultValue) {
		// The null context array makes the service use its default scope order.
		return Platform.getPreferencesService().getString(qualifier, key, defaultValue, null);
		
	}
    
	/**
	 * 获取缺省工程类加载器
	 * @param projectName
	 * @return
	 */
	public ProjectClassLoader getProjectClassLoader(String projectName) {
		// Lock-free lookup first, then a second lookup under a lock. It returns null when the name
		// is not among the default projects.
		ProjectClassLoader candidate=projectClassLoaderMap.get(projectName);
		if(candidate==null){
			synchronized (projectClassLoaderMap) {
				candidate=projectClassLoaderMap.get(projectName);
				if(candidate==null){
					for(IProject project:getDefaultProjects()){
						if(project.getName().equals(projectName)){
							// putIfAbsent followed by get keeps one loader per project name even
							// if another thread inserted one first.
							projectClassLoaderMap.putIfAbsent(projectName, new ProjectClassLoader(project));
							candidate=projectClassLoaderMap.get(projectName);
							break;
						} 
					}
				}
			}
		}
		return candidate;
	}
	
	/**
	 * 根据类名获取类的所在的工程名称
	 * @param className
	 * @return
	 */
	public String getProjectName(String className) {
		// Uses the owning project when the class was loaded by a ProjectOutputClassLoader.
		// Otherwise, or when the class is not found, it uses the first default project. It returns
		// null when there are no default projects.
		try{
			Class clazz = loadClass(className);
			ClassLoader loader = clazz.getClassLoader();
			if (loader instanceof ProjectOutputClassLoader){
				return ((ProjectOutputClassLoader) loader).getProject()
						.getName();
			}
		}catch(ClassNotFoundException e){
		}
		IProject[] projects = getDefaultProjects();
		if(projects.length>0){
			return projects[0].getName();
		}else{
			return null;
		}
	}
	
	private List getResourceClientList(){
		// The list is built on first use. initResourceClientList is synchronized and checks again,
		// so the extensions are instantiated only once.
		if(resourceClientList==null){
			initResourceClientList();
		}
		return resourceClientList;
	}
	
	/**
	 * 获取指定的资源文件.如果选择在应用工程目录里面的同名文件，没找到，则从远端获取.
	 * 
	 * 注意：此方法只能保证得到的文件最新，
	 * 
	 * 但不能保证其他可以读到的文件时最新，因此不应该使用，
	 * 
	 * 除非有明确的原因，请使用getResourceStream得到输入流并读取文件内容.
	 * 
	 * @param path 文件路径
	 * @return
	 * @throws FileNotFoundException
	 */
	public IFile getResourceFile(String path)throws FileNotFoundException{
		// getLocalFile gives null only on failure. A non-null handle goes through updateFile,
		// which may download, replace or delete it, before it is returned.
		IFile file = getLocalFile(path);
		if (file != null) {
			updateFile(file);
			return file;
		}
		throw new FileNotFoundException(path);
	}
	
	/**
	 * 得到指定路径资源文件的输入流.
	 * 
	 * @param path
	 * @return
	 * @throws FileNotFoundException
	 */
    public InputStream getResourceStream(String path)throws FileNotFoundException{
    	IFile file =  getResourceFile(path);
    	// The file may no longer exist after updateFile, for example when no client has it and it
    	// was deleted.
    	if (file != null && file.exists()) {
			try {
				return file.getContents();
			} catch (CoreException e) {
				logger.error("打开文件输入流失败", e);
			}
		}
		throw new FileNotFoundException(path);
    }
    
    /**
	 * 获得资源文件的链接.
	 */
	public URL getResourceURL(String filename) throws FileNotFoundException {
		IFile file = getResourceFile(filename);

		try {
			// Returns a URL to the file's filesystem location.
			return file.getLocationURI().toURL();
		} catch (MalformedURLException e) {
			throw new FileNotFoundException(e.getMessage());
		}
	}

	/**
	 * 初始化资源客户端列表
	 */
	private synchronized void initResourceClientList(){
		if(resourceClientList!=null){
			// 双重判定
			return;
		}
		// The list is assigned before it is filled, so once this lock is released callers see the
		// complete list.
		resourceClientList=new ArrayList();
		// 实例化扩展点声明的所有资源
		IExtensionPoint point = Platform.getExtensionRegistry()
				.getExtensionPoint(EXTENSIONPOINT_resourceClient);
		
		IExtension[] exts = point.getExtensions();
		for (int i = 0; i < exts.length; i++) {
			IExtension ext = exts[i];
			IConfigurationElement[] elements = ext
					.getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IConfigurationElement element = elements[j];
				try {
					// Each configuration element's "class" attribute is instantiated as a client.
					// A failing one is logged and skipped.
					IResourceClient client = (IResourceClient) element
							.createExecutableExtension("class");
					resourceClientList.add(client);
				} catch (CoreException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
	}
	
	private boolean isDebug(){
		if(debugObject==null){
			// The default is "true", so the mode counts as debug unless the Platform preference
			// holds a value other than "true", compared case-insensitively.
			debugObject =new Boolean("true".equalsIgnoreCase(Platform.getPreferencesService().getString(PLATFORM_QUALIFIER,DEBUGMODE,"true", null)));
		}
		return debugObject;
	}
	
	/**
	 * Removes a leading slash and the first segment, the project name, then checks on disk under
	 * the project location. "/proj/a/b.xml" becomes "a/b.xml".
	 */
	private boolean isLocalFileExist(IProject project, IPath path) {
		String pathStr=path.toString();
		if(pathStr.charAt(0)=='/'){
			pathStr=pathStr.substring(1);
		}
		int slashIndex=pathStr.indexOf('/');
		if(slashIndex>0){
			// 去掉起始的工程名称
			pathStr=pathStr.substring(slashIndex+1);
		}
		File projectFile=project.getLocation().toFile();
		File file=new File(projectFile,pathStr);
		if(file.exists()){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 加载指定名称的类
	 * @param className 类名
	 * @return Class
	 */
	public Class loadClass(String className) throws ClassNotFoundException {

		Class clazz=null;
		// Only loaders already built by getDefaultProjectClassLoaders are used; before that every
		// name fails here.
		if(defaultProjectClassLoaders==null){
			throw new ClassNotFoundException(className);
		}
		// With several projects, the prefixes of the class name are tried as project names.
		// "com.x.Foo" tries "com.x" and then "com", and uses the loader at the same index as the
		// matching project.
		if(defaultProjectClassLoaders.length>1){
			//从类名候选工程名中定位
			String candidatePackage=className;
			while(true){
				int lastDotIndex=candidatePackage.lastIndexOf('.');
				if(lastDotIndex<0){
					//找不到
					break;
				}
				candidatePackage=candidatePackage.substring(0, lastDotIndex);
				IProject[] defaultProjects = ResourcePlugin.getDefault().getDefaultProjects();
				for(int i=0;i<defaultProjects.length;i++){
					IProject project=defaultProjects[i];
					if(project.getName().equals(candidatePackage)){
						try{
							clazz=ResourcePlugin.getDefault().getDefaultProjectClassLoaders()[i].loadClass(className);
						}catch(Exception e){
							continue;
						}
					}
				}
			}
		}
		if(clazz!=null){
			return clazz;
		}
		
		//逐个工程定位
		ProjectClassLoader[] loaders = getDefaultProjectClassLoaders();
		int i=0;
		// The finally block advances i even on the continue after ClassNotFoundException, so every
		// loader is tried in order until one succeeds.
		while(clazz==null&&i<loaders.length){
			try{
			 clazz = loaders[i].loadClass(className);
			}catch(ClassNotFoundException e){
				continue;
			}finally{
				i++;
			}
		}
		if (clazz == null) {
			throw new ClassNotFoundException(className);
		}
		return clazz;
	}

    private boolean needCreateStamp(IFile file) {
        // An out-of-sync file always gets a new stamp.
        if (!file.isSynchronized(IResource.DEPTH_ZERO)) {
            return true;
        }
        String stampCreateTime=null;
        try {
            IMarker[] markers = file.findMarkers(STAMP_MARKER, false, IResource.DEPTH_ZERO);
            if (markers != null && markers.length > 0) {
            	stampCreateTime = markers[0].getAttribute(STAMP_ATTRIBUTE_CREATETIME,null);
            }
        } catch (CoreException e) {
           logger.error(e.getMessage(),e);
        }
        // A missing marker or CREATETIME compares as unequal, so a file without a stamp also gets
        // a new one.
        if(!String.valueOf(file.getLocalTimeStamp()).equals(stampCreateTime)){
        //	 文件发生变化，重新创建stamp
        	return true;
        }
        return false;
    }
	
	/**
	 * Listener failures are swallowed, so every listener is called.
	 */
	void notifyProjectClassLoaderChanged(String project) {
		for(IProjectClassLoaderListener listener:projectClassLoaderListeners){
			try{
				//工程类加载器刷新通知机制
				listener.projectClassLoaderChanged(project);
			}catch(Throwable e){
				//do nothing 
			}
		}
	}

    private void refreshFileFromProject(IProject project, IPath path) throws CoreException {
        // Segment 0 is the project. For /p/a/b/f.xml the segments are [p, a, b, f.xml]; the loop
        // refreshes folders a and b, then the file f.xml.
        String[] segs=path.segments();
        IContainer container=project;
        for(int i=1;i<segs.length-1;i++){
            container=container.getFolder(new Path(segs[i]));
            if(container==null){
                return;
            }
            if(!container.isSynchronized(IResource.DEPTH_ZERO)){
            	if(logger.isDebugEnabled()){
            		logger.debug("刷新资源:"+container.toString());
            	}
                container.refreshLocal(IResource.DEPTH_ZERO, null);
            }
        }
        IFile file=container.getFile(new Path(segs[segs.length-1]));
        if(file==null){
            return;
        }
        if(!file.isSynchronized(IResource.DEPTH_ZERO)){
            file.refreshLocal(IResource.DEPTH_ZERO, null);                  
        }           
    }

	public void removeProjectClassLoaderListener(
			IProjectClassLoaderListener listener) {
		projectClassLoaderListeners.remove(listener);
	}
	
	/**
	 * 依据指定的类名，解析类的资源文件的路径.
	 * 
	 * @param className 类名
	 * @param filename 类路径
	 * @return 文件的URI
	 * @throws FileNotFoundException
	 */
	public String resolveClassResouce(String className, String filename) throws FileNotFoundException{
		// The first loader whose class file exists decides the project. For className "com.x.Foo",
		// filename "a.xml" and project "p", the result is "/p/" + output path + "/com/x/a.xml". A
		// filename such as "/a.xml" skips the package part.
		filename=evaluatePath(className, filename);
		ProjectClassLoader[] projectClassLoaders = getDefaultProjectClassLoaders();
		for (int i = 0; i < projectClassLoaders.length; i++) {
			ProjectClassLoader loader=projectClassLoaders[i];
			IFile file=loader.getClassResourceFile(className);
			if (file != null) {
				// 文件存在
				if (!file.exists()) {
					// 错误的类加载器缓存！
					continue;
				}
				// 链接在同源页面之下，
				ProjectOutputClassLoader pocl = loader.getOutputClassLoader();
				StringBuffer sb=new StringBuffer("/");
				sb.append(pocl.getProject().getName()).append('/') ;
				sb.append(pocl.getProjectOutputPath()).append('/');
				if(filename.startsWith("/")){
					sb.append(filename.substring(1));
				}else{
					int dotIndex=className.lastIndexOf('.');
					if(dotIndex>0){
						sb.append(className.substring(0, dotIndex).replace('.', '/')).append('/');
					}
					sb.append(filename);
				}
				return sb.toString();
			}
		}
		throw new FileNotFoundException(filename);
	}
	
	/**
	 * 设置指定路径的资源的内容.
	 * 
	 * @param resourcePath
	 * @param contentStream
	 */
	public void setResourceContent(String resourcePath, 
			InputStream contentStream)throws IOException{
		// Writes through writeFileFromInputStream, which deletes any existing file with the same
		// name before creating the new one.
		writeFileFromInputStream(resourcePath, contentStream);
	}
	
	/**
	 * Updates CHECKTIME on the existing stamp markers only. A file without a marker is left
	 * unchanged.
	 */
	private void touchFileStamp(IFile file) throws CoreException {
	    IMarker[] oldMarkers=file.findMarkers(STAMP_MARKER, false,
				IFile.DEPTH_ZERO);
	    for(int i=0;i<oldMarkers.length;i++){
	        oldMarkers[i].setAttribute(STAMP_ATTRIBUTE_CHECKTIME,Long.toString(System.currentTimeMillis()));
	    }
	}
	
    private void updateFile(IFile file) throws FileNotFoundException {
        if (file == null) {
        	return;
        }
        String filePath=file.getFullPath().toString();
        // The session-level record of when updateFile last handled this path.
        Long checkTime=(Long)fileCheckedCache.get(filePath);
        // Once a path has been checked, it is not checked again in non-debug mode. In debug mode
        // it is checked again only after checkInterval ms, or every time if the interval is 0.
        // With an interval of 5000 and a check 3000 ms ago, it returns.
        if(checkTime!=null){
        	//启动后曾经检测过
        	if(!isDebug()){
        		//生产环境中，不再检测
        		return;
        	}else if(getCheckInterval()>0){
        		//debug 环境中，检测间隔到达
        		if(System.currentTimeMillis()-checkTime<checkInterval){
        			return;
        		}
        	};
        };
        List clientList=getResourceClientList();
        // With no clients, the file is neither checked, downloaded nor deleted, and no check time
        // is recorded.
        if(clientList.isEmpty()){
        	//没有客户端，无法更新
        	return;
        }
        
		// 读取资源检查的最小间隔
		if(fileUpdateInterval==-1){
			fileUpdateInterval=Platform.getPreferencesService().getLong(getBundle().getSymbolicName(),"fileUpdateInterval", 0, null);
		}
		if(fileUpdateInterval>0){
			/*
			 * 一些平台上资源修改时间可能不能及时更新，有一个文件修改时
			 * 其余文件返回的stamp 都是之前的一个值，导致一致性错误。
			 * 
			 * 如果设置了资源检查的最小期限间隔，，当在该区间内时，
			 * 总是认为资源是最新的，即使它们实际上可能已经发生变化。
			 */
			//先判断文件已经是较新的
			Long checkStamp=getFileCheckStamp(file);
			// Skips the clients while CHECKTIME lies in the past but less than fileUpdateInterval
			// ms ago. With an interval of 2000 and a check 1500 ms ago, it returns; a CHECKTIME in
			// the future does not.
			if(checkStamp!=null
				&&checkStamp<System.currentTimeMillis()
				&&(checkStamp+fileUpdateInterval)>System.currentTimeMillis()){
				//该资源在指定的间隔内已经更新检查过,
				return;
			}
		}
		//再获取资源最新的stamp 
		String currentStamp=getFileStamp(file);
		// Holds the client to download from; it stays null when every client that has the file
		// reports the local stamp.
		IResourceClient selectedClient=null;
		//标志是否客户端有该资源，为true则表示没有客户端有该资源
		boolean isToDel =true;
		// Clients are tried in list order. Those returning null do not have the file, those
		// matching the local stamp are skipped, and the first with a different stamp is chosen.
		// With A null, B equal and C different, C is used.
		for(int i=0;i<clientList.size();i++){
			IResourceClient client=(IResourceClient)clientList.get(i);
			String compareStamp=client.getResourceStamp(filePath);
			if(compareStamp!=null){
				//有客户端有该资源,置isToDel为false
				isToDel =false;
				if(compareStamp.equals(currentStamp)){
					continue;
				}
				selectedClient=client;
				break;
			}
		}
		if(selectedClient!=null){
			//从客户端里面，找到stamp与当前stamp不同的客户端
			//通过客户端下载资源的最新版本
			downloadFile(filePath,selectedClient);
		}
		// Only when no client reported any stamp is the local file treated as removed upstream and
		// deleted.
		if(isToDel ){
			//没有客户端提供本地资源，删除本地资源
			try {
				file.delete(true, null);
			} catch (CoreException e) {
	            logger.error(e.getMessage(),e);
			}
		}
		// The check time is recorded even when a download failed, so with the gating above the
		// next attempt can come much later.
		fileCheckedCache.put(filePath, new Long(System.currentTimeMillis()));
		// A deleted or never-downloaded file has no markers to touch.
		if(file.exists()){
			try {
				touchFileStamp(file);
			} catch (CoreException e) {
		        logger.error(e.getMessage(),e);
			}
		}
    }
	
    /**
	 * 从输入流里面读到数据，并写到指定的文件里面.
	 * 
	 * @param pathStr
	 * @param is
	 * @return
	 */
	private IFile writeFileFromInputStream(String pathStr, InputStream is)
			throws IOException {
		IPath path = new Path(pathStr);

		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);

		// 创建路经上所有父级文件夹. Folder
		List parentsToCreate = new ArrayList();
		IContainer parent = file.getParent();

		while (true) {
			if (!parent.isSynchronized(IResource.DEPTH_ZERO)) {
				try {
					parent.refreshLocal(IResource.DEPTH_ZERO, null);
				} catch (CoreException e) {
					logger.error("刷新失败:" + parent.toString(), e);
				}
			}
			if (parent.exists()) {
				break;
			}
			parentsToCreate.add(parent);
			parent = parent.getParent();
		}

		for (int i = parentsToCreate.size() - 1; i >= 0; i--) {
			Object obj = parentsToCreate.get(i);
			if (!(obj instanceof IFolder)) {
				logger.error("无法创建资源的文件夹路径:" + pathStr);
				return null;
			}
			IFolder folder = (IFolder) obj;
			try {
				folder.create(true, true, null);
			} catch (CoreException e) {
				// ignore
			}
		}
		try {
			String fileName=file.getName();
			// Sibling names are compared ignoring case, which also matches the target itself.
			// Writing "Foo.xml" deletes both "foo.xml" and an existing "Foo.xml", so the create
			// below starts from no file.
			IResource[] siblings= file.getParent().members(IContainer.INCLUDE_PHANTOMS);
			for(int i=0;i<siblings.length;i++){
				// 大小写不敏感，事先删除大小写相同文件名的文件
				if(siblings[i].getName().equalsIgnoreCase(fileName)){
					siblings[i].delete(true, null);
				}
			}
			
			// The content is written with force on. A failure is logged, and the exists check
			// below then turns it into null.
			file.create(is, true, null);
		} catch (CoreException e) {
			logger.error(e.getMessage(), e);
		}

		if (!file.exists()) {
			return null;
		}
		return file;
	}

	public Stack<Object[]> getProjectClassLoaderUsedStack() {
		// Each thread gets its own stack, created on first access and kept in the ThreadLocal for
		// that thread.
		Stack<Object[]> stack = projectClassLoaderUsedStack.get();
		if (stack == null) {
			stack = new Stack<Object[]>();
			projectClassLoaderUsedStack.set(stack);
		}
		return stack;
	}
	
    /**
     * 移除文件内容变更的监听器
     * @param listener
     */
    public void removeResourceChangeListener(IResourceChangeListener listener) {
    	// Takes effect from the next run of updateCacheJob.
    	resourceChangeListeners.remove(listener);
    }

}
