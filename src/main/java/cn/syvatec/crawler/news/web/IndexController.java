/*
 * Serves the site's public pages: each action reads request parameters, fetches articles for a
 * channel from the injected beans, stores them as request attributes and renders a FreeMarker
 * template. The one exception is search, which answers with JSON instead of a page. All data
 * access goes through the injected beans, apart from one direct query on the Article model.
 */
package cn.syvatec.crawler.news.web;

import cn.syvatec.crawler.news.core.BaseController;
import cn.syvatec.crawler.news.model.Article;
import cn.syvatec.crawler.news.plugin.spring.Inject;
import cn.syvatec.crawler.news.plugin.spring.IocInterceptor;
import cn.syvatec.crawler.news.service.ArticleCrawlerBean;
import cn.syvatec.crawler.news.service.ArticleOperationBean;
import cn.syvatec.crawler.news.service.SearchService;

import com.jfinal.aop.Before;
import com.jfinal.core.ActionKey;
import com.jfinal.plugin.activerecord.Page;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

@Before(IocInterceptor.class)
public class IndexController extends BaseController {

    @Inject.BY_NAME
    ArticleCrawlerBean articleCrawlerBean;
    @Inject.BY_NAME
    ArticleOperationBean articleOperationBean;
    @Inject.BY_NAME
    SearchService searchService;

    private static String lxfl = "";
    private static String keywords = "";

    public void test() {
        List<Article> articles = Article.dao.find("select * from Article where channel= 349 order by date desc limit 0, 10");
        articles.size();
    }

    public void index() {
        render("index.ftl");
    }

    /**
     * Nothing is rendered when keywords is blank. Any exception from either service call is turned
     * into a JSON error response.
     */
    public void search(){
        String lxfl = getPara("lxfl");
        String keywords = getPara("keywords");
        try {
            if (StringUtils.isNotBlank(keywords)) {
                Set ret = searchService.search(lxfl, keywords);
                // The database fallback runs only when the search set is empty and lxfl is not
                // "2". A null lxfl takes the fallback, because "2".equals(null) is false.
                if(ret.size()==0&&!"2".equals(lxfl)) {
                    List<Article> articleList = articleOperationBean.getArticleList(keywords);
                    for (int i = 0; i < articleList.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("title", articleList.get(i).get("title"));
                        map.put("date",articleList.get(i).get("date"));
                        map.put("content",articleList.get(i).get("content"));
                        // Each fallback map holds only title, date and content. The maps are added
                        // to the same set that searchService returned.
                        ret.add(map);
                    }
                }
                renderJsonResult(ret);
            }
        } catch (Exception e) {
            renderJsonError(e);
        }
    }

    /**
     * 关于我们
     */
    @ActionKey("/aboutus")
    public void aboutUs() {
        // Channel falls back to "407" when it is absent. lxfl and keywords are passed through as
        // they arrive, possibly null.
        String channel = getPara("channel", "407");
        String lxfl = getPara("lxfl");
        String keywords = getPara("keywords");
        List<Article> articles = articleOperationBean.getAllArticleByChannel(channel,lxfl,keywords);
        setAttr("articles", articles);
        setAttr("channel", channel);
        render("modules/aboutus.ftl");
    }

    /**
     * 政策+-导办
     */
    @ActionKey("/guide")
    public void guide() {
        // This channel is fixed, so the request cannot select another one. Only the paging values
        // and the two filters come from the request.
        String channel = "349";
        int page = getParaToInt("page", 1);
        int pageSize = getParaToInt("pageSize", 10);
        String lxfl = getPara("lxfl");
        String keywords = getPara("keywords");
        Page<Article> articlePage = articleOperationBean.getArticlePage(channel, page, pageSize,lxfl,keywords);
        setAttr("page", articlePage);
        setAttr("channel", channel);
        render("modules/guide.ftl");
    }

    /**
     * 结果公告
     */
    @ActionKey("/resultNotice")
    public void resultNotice() {
        String channel = getPara("channel", "tddj");
        // Empty strings are passed for both filters, not request values, so this list is never
        // narrowed by lxfl or keywords.
        List<Article> articles = articleOperationBean.getAllArticleByChannel(channel,"","");
        setAttr("channel", channel);
        setAttr("articles", articles);
        render("modules/resultNotice.ftl");
    }


    /**
     * 政策法规
     */
    @ActionKey("/regulations")
    public void regulations() {
        String channel = getPara("channel", "376");
        int page = getParaToInt("page", 1);
        int pageSize = getParaToInt("pageSize", 10);
        // Page and pageSize default to 1 and 10. The resulting Page object is exposed to the
        // template as "page".
        Page<Article> articlePage = articleOperationBean.getArticlePage(channel, page, pageSize,"","");
        setAttr("page", articlePage);
        setAttr("channel", channel);
        render("modules/regulations.ftl");
    }


    /**
     * 公共服务业务办理
     */
    @ActionKey("/serviceManagement")
    public void serviceManagement() {
        String channel = getPara("channel", "424");
        int page = getParaToInt("page", 1);
        // This listing defaults to 9 items per page, unlike the other listings, which default to
        // 10.
        int pageSize = getParaToInt("pageSize", 9);
        Page<Article> articlePage = articleOperationBean.getArticlePage(channel, page, pageSize,"","");
        setAttr("page", articlePage);
        setAttr("channel", channel);
        setAttr("parentChannelDesc", getPara("parentChannelDesc", "规划计划"));
        render("modules/serviceManagement.ftl");
    }

    @ActionKey("/article/cont")
    public void getArticleContent() {
        String channel = getPara("channel");
        String title = getPara("title");
        // The article is looked up by title together with channel. headTitle and bodyClass are
        // copied from the request to the template unchanged.
        Article article = articleOperationBean.getArticleContent(title, channel);
        setAttr("channel", channel);
        setAttr("article", article);
        setAttr("headTitle",getPara("headTitle"));
        setAttr("bodyClass", getPara("bodyClass"));
        setAttr("parentChannelDesc", getPara("parentChannelDesc", ""));
        render("content.ftl");
    }
}
