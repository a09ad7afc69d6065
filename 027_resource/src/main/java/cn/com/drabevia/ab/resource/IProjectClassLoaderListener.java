package cn.com.drabevia.ab.resource;

/**
 * ProjectClassLoader监听器，当ProjectClassLoader发生变化时，会通过本接口进行通知
 * 
 */
public interface IProjectClassLoaderListener {

	/**
	 * ProjectClassLoader发生变化的回调方法
	 * 
	 * @param projectName
	 *            projectClassLoader重新装载后的项目名称
	 */
	public void projectClassLoaderChanged(String projectName);
}
