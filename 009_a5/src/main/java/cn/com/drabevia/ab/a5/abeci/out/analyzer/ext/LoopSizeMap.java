/*
 * A raw HashMap whose loopSize returns 1 no matter how many entries it holds.
 */
package cn.com.drabevia.ab.a5.abeci.out.analyzer.ext;

import java.util.HashMap;

public class LoopSizeMap extends HashMap {
	private static final long serialVersionUID = 1L;

	/**
	 * 取得循环大小
	 */
	public int loopSize() {
		// 映射整体按一条循环记录处理
		return 1;
	}
}
