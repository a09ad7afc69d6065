package cn.com.drabevia.ab.a4.pub.distinct.sysurl;

/**
 * Decides whether a node can be used.
 */
public interface IDistinctSysUrlControlCongfigChecker {

	boolean check(DistinctSysUrlControlCongfig config);
}
