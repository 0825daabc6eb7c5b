/*
 * Builds a Lucene full-text index from a JSON list of maps at startup and serves multi-field
 * searches over it. Spring sets the content, index directory and flags, then afterPropertiesSet
 * creates the analyzer and, when update is true, rewrites the index from scratch. search opens the
 * reader and searcher lazily under the object's lock, reusing the directory that createIndex left
 * behind or opening the filesystem path. The reader is opened once, so the searcher keeps seeing
 * the index as it was at that moment; destroy closes the reader and directory.
 */
package cn.syvatec.crawler.news.service;

import cn.syvatec.crawler.news.core.BaseLogger;

import com.alibaba.fastjson.JSON;
import com.chenlb.mmseg4j.analysis.ComplexAnalyzer;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PreDestroy;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.IOUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.NRTCachingDirectory;
import org.apache.lucene.util.Version;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;

/**
 * 搜索 lucene
 */
public class SearchService extends BaseLogger implements InitializingBean {

    /**
     * Each map becomes one document with one stored text field per key; the default empty list
     * makes createIndex log and skip.
     */
    private List<Map> content = Lists.newArrayList();
    private Analyzer analyzer = null;
    private IndexReader reader = null;
    private Directory directory = null;
    private IndexSearcher searcher = null;
    private Resource indexDir;
    /**
     * True rewrites the index at startup; false searches whatever index already sits in indexDir.
     */
    private boolean update = true;
    /**
     * Used both as the NRT cache limit and as the writer's RAM buffer, in megabytes.
     */
    private int maxCacheSize = 128;
    private boolean useMemoryDir = false;
    /**
     * Queries are matched only against these field names, so content keys outside this list are
     * stored but never searched.
     */
    private String[] fields = {"dep", "charge", "telephone", "office", "desc"};

    public void setContent(Resource path) {
        try {
            content = JSON.parseObject(IOUtils.toString(path.getURI(), "UTF-8"), List.class);
        } catch (IOException e) {
            throw new RuntimeException(e.getLocalizedMessage());
        }
    }

    public void setUpdate(boolean b) {
        update = b;
    }

    public void setIndexDir(Resource res) {
        indexDir = res;
    }

    public void setMaxCacheSize(int size) {
        maxCacheSize = size;
    }

    public void setUseMemoryDir(boolean b) {
        useMemoryDir = b;
    }

    /**
     * Only lxfl "2" actually searches; any other value still parses the word and then returns an
     * empty set. At most ten hits are returned.
     */
    public Set search(String lxfl, String word) throws Exception {

        Set<Map> set = new HashSet<>();
        // With AND as default operator, "a b" requires both terms, each of which may occur in any
        // of the five fields; the same analyzer as indexing splits the words.
        QueryParser parser = new MultiFieldQueryParser(Version.LUCENE_4_9, fields, analyzer);
        parser.setDefaultOperator(QueryParser.AND_OPERATOR);
        Query query = null;
        try {
            query = parser.parse(word);
        } catch (ParseException e) {
            throw new RuntimeException(e.getLocalizedMessage());
        }
        try {
            if ("2".equals(lxfl)) {
                // Locking makes concurrent first searches open a single reader and searcher; later
                // calls only read the assigned fields.
                synchronized (this) {
                    if (reader == null) {
                        // Storing the newly opened directory lets destroy close it even when
                        // createIndex never ran.
                        reader = DirectoryReader.open((directory != null) ? directory : (directory = FSDirectory.open(indexDir.getFile())));
                    }
                    //create a searcher
                    if (searcher == null) {
                        searcher = new IndexSearcher(reader);
                    }
                }

                //search
                TopDocs docs = searcher.search(query, 10);
                // Only the ten best-scoring hits come back.
                ScoreDoc[] hits = docs.scoreDocs;
                for (ScoreDoc sd : hits) {
                    Document doc = searcher.doc(sd.doc);
                    // A set of maps drops hits whose stored fields are all equal.
                    set.add(doc2Map(doc));
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e.getLocalizedMessage());
        }
        return set;
    }

    /**
     * Copies each stored field as a string; when a name repeats, the last value wins.
     */
    private Map doc2Map(Document d) {
        Map<String, Object> map = new HashMap<>();
        for (IndexableField f : d.getFields()) {
            map.put(f.name(), f.stringValue());
        }
        return map;
    }

    public void afterPropertiesSet() throws Exception {
        init();
    }

    @PreDestroy
    private void destroy() {
        try {
            if (reader != null)
                reader.close();
            if (directory != null)
                directory.close();
        } catch (IOException e) {
            logger.error("close index reader error [{}]", e.getLocalizedMessage());
        }
        System.gc();
    }

    private void init() {
        // The analyzer must exist before createIndex and search, since both pass it to Lucene.
        analyzer = new ComplexAnalyzer();
        if (update)
            createIndex();
    }

    private boolean createIndex() {
        // Empty content returns false and leaves any existing index untouched.
        if (content.size() != 0) {
            try {
                logger.info("start create search index -- time : [{}]", new Date().toString());
                Directory cacheDir;
                FSDirectory fsDirectory = FSDirectory.open(indexDir.getFile());
                if (useMemoryDir) {
                    // Newly flushed or merged segments up to 10 MB are kept in RAM, up to
                    // maxCacheSize MB in total, in front of the filesystem directory.
                    cacheDir = new NRTCachingDirectory(fsDirectory, 10.0, maxCacheSize);
                } else {
                    cacheDir = fsDirectory;
                }
                // Kept so that search reads through the same directory the writer used.
                directory = cacheDir;
                IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_4_9, analyzer);
                config.setMaxThreadStates(20);
                config.setRAMBufferSizeMB(maxCacheSize);
                // CREATE discards any existing index in the directory, so each startup with update
                // rebuilds it fully.
                config.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
                IndexWriter indexWriter = new IndexWriter(cacheDir, config);
                try {
                    indexContent(indexWriter);
                } finally {
                    // Closing in finally releases the write lock even when indexing throws.
                    indexWriter.close();
                }
                logger.info("create index success -- time : [{}]", new Date().toString());
                return true;
            } catch (IOException e) {
                logger.error("create index error [{}]", e.getLocalizedMessage());
                return false;
            }
        } else {
            logger.error("待检索内容为空! 检查配置文件search.json");
            return false;
        }
    }

    private void indexContent(IndexWriter writer) throws IOException {
        for (Map item : content) {
            Document doc = new Document();
            for (Object o : item.keySet()) {
                String key = (String) o;
                // MapUtils.getString turns each value into its string form, which is both
                // tokenized for search and stored for doc2Map.
                doc.add(new TextField(key, MapUtils.getString(item, key), Field.Store.YES));
            }
            try {
                writer.addDocument(doc);
            } catch (IOException e) {
                // A document that fails is logged and skipped; the remaining items are still
                // added.
                logger.error("document write error [{}]", e.getLocalizedMessage());
            }
        }
        // Commit makes the added documents durable and visible to a reader opened afterwards.
        writer.commit();
        logger.info(" [{}] records has added to index", writer.numDocs());
        System.gc();
    }
}
