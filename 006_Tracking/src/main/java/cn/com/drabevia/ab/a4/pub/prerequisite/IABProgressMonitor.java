package cn.com.drabevia.ab.a4.pub.prerequisite;

/**
 * Progress of the client platform's start-up, handed to each prerequisite.
 */
public interface IABProgressMonitor {
}
