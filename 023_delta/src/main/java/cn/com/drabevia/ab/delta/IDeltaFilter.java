package cn.com.drabevia.ab.delta;

/**
 * 对上次增量内容进行过滤，有时我们不需要/不允许某些增量内容发布上去
 */
public interface IDeltaFilter {
    /**
     * 过滤
     * 
     * @param raw
     *            原始增量内容
     * @param context
     *            上下文信息
     * 
     * @return 过滤之后的增量内容
     */
    public IDelta filter(IDelta raw, Object context);

    /**
     * 本过滤器是针对更新数据使用（true），还是针对发布数据使用（false）
     * 
     * @return
     */
    public boolean isUpward();
}
