package cn.com.drabevia.inject;

/**
 * Told before and after the injection of {@link InjectPlugin} changes, so that
 * objects it made can be dropped and made again.
 */
public interface InjectChangeListener {

    void changeBefor();

    void changeAfter();
}
