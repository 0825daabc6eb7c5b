/*
 * Read-only queries over Article rows through the shared dao, filtered by channel and optionally
 * by a title substring, newest date first. Each method catches any exception, logs its message and
 * returns its fallback: null for the page, title list and single-article lookups, but an empty
 * list for getAllArticleByChannel. The lxfl argument never reaches the SQL; a non-empty lxfl with
 * an empty title runs the same query as no filter at all.
 */
package cn.syvatec.crawler.news.service;

import cn.syvatec.crawler.news.core.BaseLogger;
import cn.syvatec.crawler.news.model.Article;

import com.jfinal.plugin.activerecord.Page;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.InitializingBean;

public class ArticleOperationBean extends BaseLogger implements InitializingBean {

    /**
     * pn and ps are passed straight to paginate as page number and page size; only a non-empty
     * title changes the query.
     */
    public Page<Article> getArticlePage(String channel, int pn, int ps, String lxfl, String title) {
        Page<Article> rs = null;
        try {
            // Example: lxfl "1" with title "" and lxfl null with title null both end in the plain
            // channel query; only title "tax" adds the like clause.
            if ((lxfl != null && !lxfl.isEmpty()) || (title != null && !title.isEmpty())) {
                if (title != null && !title.isEmpty()) {
                    // The title is wrapped in % so "tax" matches any title containing it; % or _
                    // typed inside the title act as patterns too.
                    rs = Article.dao.paginate(pn, ps, "select *", "from Article where channel= ? and title like ? order by date desc", channel, "%" + title + "%");
                } else {
                    rs = Article.dao.paginate(pn, ps, "select *", "from Article where channel= ? order by date desc", channel);
                }
            } else {
                rs = Article.dao.paginate(pn, ps, "select *", "from Article where channel= ? order by date desc", channel);
            }
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage());
        }
        return rs;
    }

    public List<Article> getArticleList(String title) {
        List<Article> rs = null;
        try {
            // Searches across all channels; a null title is concatenated as the text "null",
            // giving the pattern "%null%".
            rs = Article.dao.find("select * from Article where title like ? order by date desc", "%" + title + "%");
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage());
        }
        return rs;
    }

    public Article getArticleContent(String title, String channel) {
        Article rs = null;
        try {
            // findFirst returns the newest row with that exact title in the channel, or null when
            // none matches.
            rs = Article.dao.findFirst("select * from Article where title = ?" + "and channel=? order by date desc", title, channel);
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage());
        }
        return rs;
    }

    public List<Article> getAllArticleByChannel(String channel, String lxfl, String title) {
        // Starting from an empty list means a failing query returns an empty result instead of
        // null, unlike the other lookups.
        List<Article> rs = new ArrayList<Article>();
        try {
            if ((lxfl != null && !lxfl.isEmpty()) || (title != null && !title.isEmpty())) {
                if (title != null && !title.isEmpty()) {
                    rs = Article.dao.find("select * from Article where channel=? and title like ? order by date desc", channel, "%" + title + "%");
                } else {
                    rs = Article.dao.find("select * from Article where channel=? order by date desc", channel);
                }
            } else {
                rs = Article.dao.find("select * from Article where channel=? order by date desc", channel);
            }
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage());
        }
        return rs;
    }

    @Override
    public void afterPropertiesSet() throws Exception {

    }
}
