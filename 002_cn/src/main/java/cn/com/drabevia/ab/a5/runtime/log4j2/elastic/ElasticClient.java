/*
 * Contract for an Elasticsearch sink: start it, store XContent documents, then shut it down; each
 * step may throw IOException.
 */
package cn.com.drabevia.ab.a5.runtime.log4j2.elastic;

import java.io.IOException;

import org.elasticsearch.common.xcontent.XContentBuilder;

public interface ElasticClient {
    void startup() throws IOException;
    void shutdown() throws IOException;
    void storeXContentDocument(XContentBuilder elasticEvent, boolean ignoreExceptions) throws IOException;
}
