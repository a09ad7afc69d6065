/*
 * Contract for a unit the prerequisite plugin starts and stops, each call returning a status.
 */
package cn.com.drabevia.ab.prerequisite;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IPrerequisite {
	public IStatus start(IProgressMonitor monitor);
	public IStatus stop(IProgressMonitor monitor);
}
