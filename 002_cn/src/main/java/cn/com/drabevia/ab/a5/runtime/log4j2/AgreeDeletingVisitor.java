/*
 * Extends log4j2's post-rollover delete visitor, keeping its path matching and deletion as they
 * are and changing only how a file that cannot be visited is handled.
 */
package cn.com.drabevia.ab.a5.runtime.log4j2;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.appender.rolling.action.DeletingVisitor;
import org.apache.logging.log4j.core.appender.rolling.action.PathCondition;
import org.apache.logging.log4j.status.StatusLogger;

/**
 * 访问文件失败时只记录错误并继续遍历
 */
public class AgreeDeletingVisitor extends DeletingVisitor {
    protected static final Logger LOGGER = StatusLogger.getLogger();


    public AgreeDeletingVisitor(final Path basePath, final List<? extends PathCondition> pathConditions,
                                final boolean testMode) {
        super(basePath, pathConditions, testMode);
    }

    @Override
    public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
        // The failure goes to the status logger and the walk continues, so one unreadable or
        // vanished file does not stop the deletion of the rest.
        LOGGER.error("Error in post-rollover Delete when visiting {}", file, exc);
        return FileVisitResult.CONTINUE;
    }
}
