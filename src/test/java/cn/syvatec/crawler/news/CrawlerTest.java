/*
 * Tests the article crawler. One test writes a JSON config, builds an ArticleCrawlerBean from it,
 * crawls a local server of saved pages, and polls the article table for the expected rows. Another
 * feeds one saved page twice straight into ArticleCrawlerProcessor to check deduplication by
 * channel and title. A third expects a config without baseUrl to fail.
 */
package cn.syvatec.crawler.news;

import cn.syvatec.crawler.news.core.ArticleCrawlerProcessor;
import cn.syvatec.crawler.news.model.Article;
import cn.syvatec.crawler.news.service.ArticleCrawlerBean;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.List;

import newssite.NewsSite;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResource;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.Request;
import us.codecraft.webmagic.selector.PlainText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class CrawlerTest {

    /**
     * Saved pages; NewsSite maps each request path and query to a file here, and the dedup test
     * reads one directly.
     */
    private static final File SITE = new File("stubs/newssite/site");

    @BeforeClass
    public static void startPortal() throws Exception {
        TestPortal.start();
    }

    /**
     * Builds the bean outside Spring, so afterPropertiesSet is called by hand once the config
     * resource is set.
     */
    private static ArticleCrawlerBean crawlerBean(String json) throws Exception {
        File config = new File("target/test-crawler.json");
        FileUtils.write(config, json, "UTF-8");
        ArticleCrawlerBean bean = new ArticleCrawlerBean();
        bean.setCrawlerConfig(new FileSystemResource(config));
        bean.afterPropertiesSet();
        return bean;
    }

    private static Article find(String channel, String title) {
        return Article.dao.findFirst("select * from article where channel = ? and title = ?", channel, title);
    }

    @Test
    public void crawlsNewsAndResultChannelsFromTheSite() throws Exception {
        // Port 0 lets the system pick a free port, which the baseUrl below reads back.
        HttpServer site = NewsSite.start(SITE, 0);
        try {
            // Channels sit as children of groups, with and without a group desc; findChannelById
            // still reaches a child by its id.
            ArticleCrawlerBean bean = crawlerBean("{\"baseUrl\": \"http://127.0.0.1:" + site.getAddress().getPort() + "/\","
                    + "\"channels\": [{\"desc\": \"政策\", \"children\": [{\"id\": \"349\", \"url\": \"web/NewsList.aspx?chn=\"}]},"
                    + "{\"children\": [{\"id\": \"tddj\", \"url\": \"web/SearchTddj_List.aspx\"},"
                    + "{\"id\": \"tdcr\", \"url\": \"web/SearchTdcr_List.aspx\"}]}]}");
            assertEquals("web/SearchTdcr_List.aspx", bean.findChannelById("tdcr").getUrl());
            bean.execute();
            // 第 3 篇只在展开的第 2 页上
            long end = System.currentTimeMillis() + 60000;
            // Polls every 500 ms until each channel has its row, failing after 60 seconds, so rows
            // saved after execute returns are still awaited.
            while (find("349", "建设用地审批办事指南") == null || find("tddj", "1002") == null || find("tdcr", "2001") == null) {
                if (System.currentTimeMillis() > end) {
                    fail("the crawl did not save every row in time");
                }
                Thread.sleep(500);
            }
        } finally {
            // The server stops before the content checks, which only read the database.
            site.stop(0);
        }
        Article article = find("349", "不动产登记办事指南");
        assertEquals("2017-06-14-16-03", article.getStr("date"));
        assertTrue(article.getStr("content").contains("src=\"http://www.news-source.example/upload/1.jpg\""));
        assertTrue(find("tddj", "1001").getStr("content").contains("张三"));
        assertTrue(find("tdcr", "2001").getStr("content").contains("某置业有限公司"));
    }

    @Test
    public void sameTitleInAChannelIsSavedOnce() throws Exception {
        // This path and query match the saved file read below, by the same mapping NewsSite uses.
        String url = "http://127.0.0.1/web/NewsInfo.aspx?chn=407&id=4";
        String html = FileUtils.readFileToString(new File(SITE, "web/NewsInfo.aspx/chn=407&id=4.html"), "UTF-8");
        ArticleCrawlerProcessor processor = new ArticleCrawlerProcessor();
        // Processing the identical page twice must leave one row for that channel and title.
        for (int i = 0; i < 2; i++) {
            Page page = new Page();
            page.setRawText(html);
            page.setUrl(new PlainText(url));
            page.setRequest(new Request(url));
            processor.process(page);
        }
        List<Article> rows = Article.dao.find("select * from article where channel = ? and title = ?", "407", "机构职能");
        assertEquals(1, rows.size());
    }

    @Test(expected = RuntimeException.class)
    public void configWithoutBaseUrlFailsTheStart() throws Exception {
        crawlerBean("{\"channels\": [{\"id\": \"349\", \"url\": \"web/NewsList.aspx?chn=\"}]}");
    }
}
