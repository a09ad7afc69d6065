/*
 * Starts and stops prerequisites contributed through an extension point, one Eclipse job per
 * prerequisite, in dependency order. load reads the extensions into a depend map and its reverse
 * support map, drops every name found on a dependency cycle, then schedules all start jobs, each
 * polling until its dependencies' start jobs have finished. unload schedules stop jobs that poll
 * until their dependents' stop jobs have finished, so stopping runs in reverse order. Both job
 * kinds share the maps built by the latest load.
 */
package cn.com.drabevia.ab.prerequisite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class PrerequisitePlugin extends Plugin {

	private static final Log logger = LogFactory.getLog(PrerequisitePlugin.class);
	public static final String EXTENSIONPOINT_PREREQUISITE = "cn.com.drabevia.ab.prerequisite.run";
	private static PrerequisitePlugin plugin;
	
	public static PrerequisitePlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Set true just before the start jobs are scheduled and false only at the end of a completed
	 * unload; it keeps each method from running twice in a row.
	 */
	private boolean loaded = false;
	/**
	 * Prerequisite name to the names it depends on; entries stay even for names later dropped for
	 * a cycle.
	 */
	private Map<String, Set<String>> dependMap;
	/**
	 * Reverse of dependMap, from a dependency name to the names that depend on it; filled while
	 * reading, also for elements whose class then fails to load.
	 */
	private Map<String, Set<String>> supportMap;	
	private Map<String, IPrerequisite> runnableMap;
	private Map<String, StartJob> startJobMap;
	private Map<String, StopJob> stopJobMap;
	/**
	 * Names whose start was abandoned; synchronized because start jobs add to it concurrently, and
	 * stop jobs read it to avoid calling stop.
	 */
	private Set<String> skippedSet;
	
	public PrerequisitePlugin() {
		plugin = this;
	}

	private void addSupportEntry(String depName, String name) {
		Set<String> set = supportMap.get(depName);
		
		if(set == null) {
			set = new HashSet<String>();
			supportMap.put(depName, set);			
		}
		
		set.add(name);
	}
	
	/**
	 * Polled by a start job: false while any dependency's start job has not finished; throws when
	 * a dependency has no start job (undeclared, failed to load, or dropped for a cycle) or, once
	 * finished, was itself skipped, so skipping spreads down a chain.
	 */
	private boolean canStartJob(String name) {
		Set<String> set = dependMap.get(name);
		
		if(set == null) return true;
		
		Job job;
		for(String depend : set) {
			job = startJobMap.get(depend);
			if(job == null) throw new NoSuchElementException(depend);
			if(job.getResult() == null || job.getState() != Job.NONE) return false;
			if(skippedSet.contains(depend)) throw new NoSuchElementException(depend);
		}
		
		return true;
	}
	
	/**
	 * Mirror of canStartJob for stopping: false while any dependent's stop job has not finished.
	 */
	private boolean canStopJob(String name) {
		Set<String> set = supportMap.get(name);
		
		if(set == null) return true;
		
		Job job;
		for(String support : set) {
			job = stopJobMap.get(support);
			// Every name in supportMap that stays in runnableMap has a stop job, but a dependent
			// dropped for being in a cycle has none and is passed over here.
			if(job == null) continue;
			if(job.getResult() == null || job.getState() != Job.NONE) return false;
		}
		
		return true;			
	}
	
	/**
	 * Grows every path by one dependency per recursion level until all paths end in a name with no
	 * dependencies. Example: A depends on B, B on C, C on B gives [A], [A,B], [A,B,C]; C's
	 * dependency B is already on the path, so A, B and C are all reported, though only B and C
	 * form the cycle.
	 */
	private void expandDependPathMatrix(List<List<String>> dependPathsMatrix, Set<String> deadLoopResult) {
		boolean end = true;
		List<List<String>> newDependPathsMatrix = new ArrayList<List<String>>();
		for(List<String> oldDependPath : dependPathsMatrix) {
			String rawLastElement = oldDependPath.get(oldDependPath.size() - 1);
			Set<String> dependSet = dependMap.get(rawLastElement);
			// Names never declared by an extension have no entry and count as leaves.
			if(dependSet == null) dependSet = Collections.emptySet();
			end &= dependSet.isEmpty();
			if(dependSet.isEmpty()) {
				// Finished paths are carried forward unchanged; a path that hit a loop is not
				// carried, so it stops growing.
				newDependPathsMatrix.add(oldDependPath);
			}
			for(String depend : dependSet) {
				if(!oldDependPath.contains(depend)) {
					List<String> newDependPath = new ArrayList<String>(oldDependPath);
					newDependPath.add(depend);
					newDependPathsMatrix.add(newDependPath);
				}
				else {
					Set<String> deadLoopSet = new HashSet<String>();
					deadLoopSet.addAll(oldDependPath);
					deadLoopResult.addAll(deadLoopSet);
					break;
				}
			}
		}
		
		if(!end) expandDependPathMatrix(newDependPathsMatrix, deadLoopResult);
	}
	
	/**
	 * Starts one single-element path per loaded prerequisite and returns every name lying on a
	 * path that reaches a cycle.
	 */
	private Set<String> findDeadLoop() {
		Set<String> deadLoopResult = new HashSet<String>();
		
		List<List<String>> dependPathMatrix = new ArrayList<List<String>>();
		for(String element : runnableMap.keySet()) {
			ArrayList<String> elementList = new ArrayList<String>();
			elementList.add(element);
			dependPathMatrix.add(elementList);
		}
		
		this.expandDependPathMatrix(dependPathMatrix, deadLoopResult);
		
		return deadLoopResult;
	}	
	
	/**
	 * Runs once per load: a second call returns null until unload resets the flag. A cancel before
	 * the start jobs are scheduled leaves loaded false; once they are scheduled all of them run and
	 * loaded is true, also when the join is interrupted, so unload stops what they started.
	 */
	public synchronized IStatus[] load(IProgressMonitor monitor) {
		if(this.loaded)return null;
		
		// monitor
		if(monitor == null) monitor = new NullProgressMonitor();
		monitor.setTaskName(Messages.getString("PrerequisitePlugin.starting"));
		
		// read the extensions and build the dependency and support maps
		dependMap = new HashMap<String, Set<String>>();
		supportMap = new HashMap<String, Set<String>>();
		runnableMap = new HashMap<String, IPrerequisite>();
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(PrerequisitePlugin.EXTENSIONPOINT_PREREQUISITE);

		// A CoreException skips only that element, after its support entries are recorded; a later
		// element with the same name overwrites the earlier one in dependMap and runnableMap.
		for(IExtension ext : point.getExtensions()) {
			for(IConfigurationElement element : ext.getConfigurationElements()) {
				try {
					String name = element.getAttribute("name");
					IConfigurationElement[] depends = element.getChildren("depend");
					
					Set<String> dependSet = new HashSet<String>();
					String depName;
					for(IConfigurationElement depend : depends) {
						depName = depend.getAttribute("name");
						dependSet.add(depName);
						this.addSupportEntry(depName, name);
					}		
					
					IPrerequisite runnable = (IPrerequisite) element.createExecutableExtension("class");
					dependMap.put(name, dependSet);	
					runnableMap.put(name, runnable);
				}
				catch(CoreException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
		
		if(monitor.isCanceled()) return null;
		
		// detect circular dependencies
		Set<String> deadLockJobs = this.findDeadLoop();
		// Removed names get no start job, so any prerequisite still depending on one is skipped
		// when its job runs.
		if(!deadLockJobs.isEmpty()) {
			logger.error(Messages.getString("PrerequisitePlugin.deadLockError") + deadLockJobs);
			// drop the prerequisites caught in a dependency cycle
			for(String name : deadLockJobs) runnableMap.remove(name);
		}
		
		if(monitor.isCanceled()) return null;
		
		// create the start jobs
		startJobMap = new HashMap<String, StartJob>();
		skippedSet = Collections.synchronizedSet(new HashSet<String>());
		for(String name : runnableMap.keySet()) {
			SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 10, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
			startJobMap.put(name, new StartJob(name, subMonitor));
		}
		
		if(monitor.isCanceled()) return null;
		
		// start
		monitor.beginTask(Messages.getString("PrerequisitePlugin.starting"), runnableMap.size() * 10 + 1);
		// beginTask above asks for 10 units per prerequisite plus this one, e.g. 31 for three;
		// each start job's sub-monitor consumes its 10.
		monitor.worked(1);		
		this.loaded = true;
		// All jobs are scheduled together; the order comes only from each job polling canStartJob.
		for(Job job : startJobMap.values()) {
			job.schedule();
		}
		
		for(Job job : startJobMap.values()) {
			try {
				job.join();
			} catch (InterruptedException e) {
				return new IStatus[] {Status.CANCEL_STATUS};
			}
		}	
		monitor.done();

		// collect the statuses that are not OK
		List<IStatus> statusList = new ArrayList<IStatus>();
		IStatus status;
		for(Job job : startJobMap.values()) {
			status = job.getResult();
			if(status.getSeverity() != IStatus.OK) statusList.add(status);
		}
		
		return statusList.toArray(new IStatus[statusList.size()]);
	}
	
	public synchronized IStatus[] unload(IProgressMonitor monitor) {
		if(!this.loaded) return null;
		
		// monitor
		if(monitor == null) monitor = new NullProgressMonitor();
		monitor.setTaskName(Messages.getString("PrerequisitePlugin.closing"));		
		
		// create the stop jobs
		stopJobMap = new HashMap<String, StopJob>();
		// Built from runnableMap as load left it, so names dropped for a cycle get no stop job.
		for(String name : runnableMap.keySet()) {
			SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 10, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
			stopJobMap.put(name, new StopJob(name, subMonitor));
		}
		
		if(monitor.isCanceled()) return null;
		
		// stop
		monitor.beginTask(Messages.getString("PrerequisitePlugin.starting"), runnableMap.size() * 10 + 1);
		monitor.worked(1);		
		for(Job job : stopJobMap.values()) {
			// A cancel here leaves already scheduled stop jobs running and loaded still true.
			if(monitor.isCanceled()) return null;
			job.schedule();
		}
		
		for(Job job : stopJobMap.values()) {
			try {
				job.join();
			} catch (InterruptedException e) {
				// loaded stays true on interruption, so unload can be called again.
				return new IStatus[] {Status.CANCEL_STATUS};
			}
		}	
		monitor.done();
		
		// collect the statuses with a non-zero code
		List<IStatus> statusList = new ArrayList<IStatus>();
		IStatus status;
		for(Job job : stopJobMap.values()) {
			status = job.getResult();
			if(status.getCode() != IStatus.OK) statusList.add(status);
		}
		
		this.loaded = false;
		
		return statusList.toArray(new IStatus[statusList.size()]);
	}
	
	/**
	 * Starts one prerequisite once its dependencies have started, reporting to its own sub-monitor
	 * rather than the job's monitor.
	 */
	private class StartJob extends Job {
		private SubProgressMonitor subMonitor;
		
		public StartJob(String name, SubProgressMonitor subMonitor) {
			super(name);
			this.subMonitor = subMonitor;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				// wait until every dependency has finished starting
				while(!canStartJob(this.getName())) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return Status.CANCEL_STATUS;
					}
				}
				
				return runnableMap.get(this.getName()).start(subMonitor);
			}
			catch(NoSuchElementException e) {
				// A missing or skipped dependency is logged as a warning and this name joins
				// skippedSet; returning OK keeps it out of load's result.
				logger.warn("\u4f9d\u8d56\u6a21\u5757\u4e0d\u5b58\u5728:" + e.getMessage() + ", \u653e\u5f03\u542f\u52a8:" + this.getName());
				skippedSet.add(this.getName());
				return Status.OK_STATUS;
			}
			finally {
				// Runs on every exit path, so the parent's 10 units are consumed whatever the
				// outcome.
				subMonitor.done();
			}
		}
	}
	
	/**
	 * Stops one prerequisite after every prerequisite that depends on it has finished stopping.
	 */
	private class StopJob extends Job {
		private SubProgressMonitor subMonitor;
		
		public StopJob(String name, SubProgressMonitor subMonitor) {
			super(name);
			this.subMonitor = subMonitor;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				// wait until every dependent prerequisite has finished stopping
				while(!canStopJob(this.getName())) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return Status.CANCEL_STATUS;
					}
				}
				
				// Skipped prerequisites never had start called, so stop is not called either.
				if(skippedSet.contains(this.getName())) return Status.OK_STATUS;
				return runnableMap.get(this.getName()).stop(subMonitor);
			}
			finally {
				subMonitor.done();
			}
		}
	}
}
