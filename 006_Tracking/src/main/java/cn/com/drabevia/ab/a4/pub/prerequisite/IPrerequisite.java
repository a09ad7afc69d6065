package cn.com.drabevia.ab.a4.pub.prerequisite;

/**
 * A step the client platform runs before (start) and after (stop) the GUI.
 */
public interface IPrerequisite {

	Status start(IABProgressMonitor monitor);

	Status stop(IABProgressMonitor monitor);
}
