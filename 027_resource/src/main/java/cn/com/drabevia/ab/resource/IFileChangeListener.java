package cn.com.drabevia.ab.resource;

/**
 * Callback for a changed file; receives the path of the file that changed.
 */
public interface IFileChangeListener {

	/**
	 * 文件发生变化
	 * @param path 发生变化的文件
	 */
	public void fileChanged(String path);
}
