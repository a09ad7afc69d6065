package cn.com.drabevia.ab.a5.runtime.preference;

/**
 * 配置参数
 */
public abstract class OptimizePreference {
	/**
	 * 上下文环境堆栈的最大深度
	 */
	public static int MAX_CONTEXT_STACK = 20;

	/**
	 * 单个或组合文档缓存容器当中的B类缓存的容量，是对atomicCache容量的限定,分为核心区和衰减区，先写入核心区，有读取后对应缓存元素移入衰减区
	 */
	public static int DOCUMENT_LFU_CORE_SIZE = 500;// 单个或组合文档缓存容器当中的B类缓存的容量

	/**
	 * 总的最大容量,是对整个文档缓存容量的限定
	 */
	public static int DOCUMENT_LFU_MAX_SIZE = 1000;

	/**
	 * 文档内B类缓存衰减都是有时效性的，默认间隔半秒 衰减区的缓存元素超过衰减时间后，每次存储或查询缓存时都会触发删除逻辑，衰减时间单位为毫秒
	 */
	public static long DOCUMENT_LFU_FADE_TIME = 500;

	/**
	 * 文档内B类缓存衰减分多个阶段，每次衰减扫描都是为了notReferencedCount增加1，但是每次增加多少是根据阶段时间段来决定的
	 */
	public static int DOCUMENT_LFU_FADE_STAGE = 10;

}
