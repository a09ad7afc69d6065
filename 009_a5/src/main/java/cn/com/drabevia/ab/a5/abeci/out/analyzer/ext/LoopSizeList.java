/*
 * A raw ArrayList whose loop size is simply its element count.
 */
package cn.com.drabevia.ab.a5.abeci.out.analyzer.ext;

import java.util.ArrayList;

public class LoopSizeList extends ArrayList {
	private static final long serialVersionUID = 1L;

	/**
	 * 取得循环大小
	 */
	public int loopSize() {
		return this.size();
	}
}
