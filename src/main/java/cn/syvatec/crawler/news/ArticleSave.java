/*
 * Serialises article inserts through one shared instance, dropping any article whose title and
 * channel already exist in the article table.
 */
package cn.syvatec.crawler.news;

import cn.syvatec.crawler.news.core.BaseLogger;
import cn.syvatec.crawler.news.model.Article;

public class ArticleSave extends BaseLogger {

    /**
     * Volatile so the double-checked locking in getArticleSave publishes a fully built instance.
     */
    private volatile static ArticleSave articleSave = null;

    private ArticleSave() {

    }

    /**
     * Synchronized so the existence check and the insert run as one step for all crawler threads
     * in this JVM; duplicates and save errors are logged, never thrown.
     */
    public synchronized void saveArticle(Article article) {

        try {
            if (!isExist(article)) {
                article.save();
            } else {
                logger.error("the same data title:{},channel:{}", article.get("title").toString(), article.get("channel").toString());
            }
        } catch (Exception e) {
            logger.error("saveException:【{}】", e.getLocalizedMessage());
        }

    }

    public static ArticleSave getArticleSave() {
        if (articleSave != null) {
            return articleSave;
        }
        synchronized (ArticleSave.class) {
            // Rechecked inside the lock because another thread may have created the instance after
            // the unlocked check.
            if (articleSave == null) {
                articleSave = new ArticleSave();
            }
        }
        return articleSave;
    }

    private boolean isExist(Article article) {
        try {
            return Article.dao.findFirst("select * from Article t where t.title=? and channel = ?", article.get("title"), article.get("channel")) != null;
        } catch (Exception e) {
            logger.error("selectException【{}】", e.getLocalizedMessage());
        }
        // A failed lookup counts as not found, so the insert is still attempted.
        return false;
    }


}
