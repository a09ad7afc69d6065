/*
 * Reads cron4j.properties, where each key is a job class name and each value is a cron4j pattern.
 * It creates each job and schedules it on a single cron4j Scheduler. start registers one reload
 * listener, chosen by EnabledInject, and then calls startJob. On a reload the scheduler is
 * stopped, every job id in idList is descheduled and the list is cleared, so startJob can schedule
 * again from the new classes without duplicates.
 */
package cn.com.drabevia.ab.task.scheduling;

import cn.com.drabevia.ab.prerequisite.IPrerequisite;
import cn.com.drabevia.ab.resource.IProjectClassLoaderListener;
import cn.com.drabevia.ab.resource.ResourcePlugin;
import cn.com.drabevia.inject.InjectChangeListener;
import cn.com.drabevia.inject.InjectPlugin;

import it.sauronsoftware.cron4j.Scheduler;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CronLauncher implements IPrerequisite{
	private static final Logger logger = LoggerFactory.getLogger(CronLauncher.class);
	private static final String CRONTAB_CONFIG_PATH = "Platform:config/cron4j.properties";
	/**
	 * Read once when the object is built, so this value decides both which listener start
	 * registers and how startJob creates jobs.
	 */
	private boolean enabledInject = Platform.getPreferencesService().getBoolean("cn.com.drabevia.inject","EnabledInject",false, null);
	
	private final Scheduler scheduler = new Scheduler();
	/**
	 * Holds the ids returned by scheduler.schedule. Only these ids are descheduled on a reload.
	 */
	public List<String> idList = new ArrayList<String>();
		
	private InjectChangeListener injectChangeListener = new InjectChangeListener(){
		public void changeBefor() {
			if(scheduler.isStarted()) {
				scheduler.stop();
			}
			for(String jobId:idList){
				scheduler.deschedule(jobId);
			}
			idList.clear();
		}
		public void changeAfter() {
			startJob();
		}
	};
	
	private IProjectClassLoaderListener projectClassLoaderListener = new IProjectClassLoaderListener(){
		// Synchronized on this listener object, so overlapping class loader notifications reload
		// one at a time.
		public synchronized void projectClassLoaderChanged(String project) {
			if(scheduler.isStarted()) {
				scheduler.stop();
			}
			for(String jobId:idList){
				scheduler.deschedule(jobId);
			}
			idList.clear();
			startJob();
		}
	};
	
	public IStatus start(IProgressMonitor monitor) {
		boolean enabledScheduling = Platform.getPreferencesService().getBoolean("cn.com.drabevia.ab.task", "EnabledCron", true, null);
		// With EnabledCron false, no listener is registered and the scheduler is never started.
		if(!enabledScheduling) return Status.OK_STATUS;
		
		if(enabledInject) {
			InjectPlugin.getDefault().addChangeListener(injectChangeListener);
		}else {
			ResourcePlugin.getDefault().addProjectClassLoaderListener(projectClassLoaderListener);
		}

		return startJob();
	}
	public IStatus stop(IProgressMonitor monitor) {
		if(scheduler.isStarted()) {
			scheduler.stop();
		}
		return Status.OK_STATUS;
	}
	
	@SuppressWarnings("unchecked")
	public IStatus startJob() {
		logger.info("定时调度服务开始启动...");
		URL config = null;
		try {
			// A malformed URL or an unreadable file is logged and the method returns OK, so a
			// missing configuration is not reported as a failure.
			config = new URL(CRONTAB_CONFIG_PATH);
		} catch (MalformedURLException e1) {
			logger.info("定时调度服务未启动");
			return Status.OK_STATUS;
		}
		
		Properties prop = new Properties();
		try {
			prop.load(config.openStream());
		} catch (IOException e1) {
			logger.info("定时调度服务未启动");
			return Status.OK_STATUS;
		}
		
		for (Iterator<Map.Entry<Object, Object>> it= prop.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Object, Object> entry = it.next();
			Object jobClass = entry.getKey();
			Object pattern = entry.getValue();
			// Each entry has its own try, so a bad class name or pattern is logged and skipped
			// while the other entries are still scheduled.
			try {
				Runnable job = null;
				Class<Runnable> jobClazz = (Class<Runnable>)ResourcePlugin.getDefault().loadClass(jobClass.toString());
				if(enabledInject) {
					job = InjectPlugin.getDefault().getInstance(jobClazz);
				}else {
					job = jobClazz.newInstance();					
				}
				idList.add(scheduler.schedule(pattern.toString(), job));
				logger.info("Schedule [{} {}] added.",pattern,jobClass);
			} catch (Exception e) {
				logger.error("Schedule [{} {}] add error!",pattern,jobClass,e);
			}
		}

		// Stopping before starting lets startJob run again on a scheduler that is already started,
		// as happens on a reload through the inject listener.
		if(scheduler.isStarted()) {
			scheduler.stop();
		}
		scheduler.start();
		logger.info("定时调度服务结束启动...");
		return Status.OK_STATUS;
	}
}
