package cn.com.drabevia.ab.a4.pub.prerequisite;

/**
 * Progress of the client platform's start-up, handed to each prerequisite.
 */
public interface IABProgressMonitor {

	void beginTask(String name, int totalWork);

	void worked(int work);

	void done();
}
