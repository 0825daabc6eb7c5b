/*
 * Tests the portal's pages over HTTP. Rows are seeded into the database the started portal uses,
 * across channels 407, 349, 376, 424, tddj and tdcr, so each page can be shown to list its own
 * channel and not another's. Checks cover titles, dates, content, paging text and the search
 * JSON's success flag.
 */
package cn.syvatec.crawler.news.web;

import cn.syvatec.crawler.news.TestPortal;
import cn.syvatec.crawler.news.model.Article;

import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

import static cn.syvatec.crawler.news.TestPortal.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class IndexControllerTest {

    @BeforeClass
    public static void startPortal() throws Exception {
        TestPortal.start();
        // The three channel 349 rows are a day apart, so newest first they run 甲, 乙, 丙, which the
        // paging test relies on.
        save("407", "单位简介", "2018-01-02-08-00", "<p>简介正文</p>");
        save("407", "联系方式", "2018-01-01-08-00", "");
        save("349", "导办甲", "2018-03-03-08-00", "");
        save("349", "导办乙", "2018-03-02-08-00", "");
        save("349", "导办丙", "2018-03-01-08-00", "");
        save("376", "法规一", "2018-02-01-08-00", "");
        save("424", "服务一", "2018-02-02-08-00", "");
        save("tddj", "3001", null, "<tr><td>苏(2018)第3001号</td></tr>");
        save("tdcr", "4001", null, "<tr><td>2018-G-01</td></tr>");
    }

    private static void save(String channel, String title, String date, String content) {
        // The id joins channel and title, so every seeded row gets a distinct id.
        new Article().set("id", channel + title).set("channel", channel).set("title", title)
                .set("date", date).set("content", content).save();
    }

    /**
     * Keywords are percent-encoded as UTF-8 so they survive the query string.
     */
    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void indexLinksThePagesAndTheSearch() throws Exception {
        String html = get("/");
        assertTrue(html.contains("href=\"/guide\""));
        assertTrue(html.contains("action=\"/search\""));
    }

    @Test
    public void aboutUsShowsChannel407FilteredByTitle() throws Exception {
        String html = get("/aboutus");
        assertTrue(html.contains("单位简介") && html.contains("联系方式"));
        html = get("/aboutus?keywords=" + enc("联系"));
        assertTrue(html.contains("联系方式"));
        assertFalse(html.contains("单位简介"));
    }

    @Test
    public void guidePagesChannel349NewestFirst() throws Exception {
        // Three rows at page size 2: page 1 shows 甲 and 乙 as 1 of 2 pages, page 2 shows 丙; keyword
        // 乙 leaves one row, so one page.
        String html = get("/guide?pageSize=2");
        assertTrue(html.contains("导办甲") && html.contains("导办乙") && html.contains("第1/2页"));
        assertFalse(html.contains("导办丙"));
        html = get("/guide?pageSize=2&page=2");
        assertTrue(html.contains("导办丙"));
        assertFalse(html.contains("导办甲"));
        html = get("/guide?keywords=" + enc("乙"));
        assertTrue(html.contains("导办乙") && html.contains("第1/1页"));
        assertFalse(html.contains("导办甲"));
    }

    @Test
    public void resultNoticeShowsTheChannelsRows() throws Exception {
        // With no channel parameter only tddj rows show; channel=tdcr switches to the other
        // channel's rows.
        String html = get("/resultNotice");
        assertTrue(html.contains("苏(2018)第3001号"));
        assertFalse(html.contains("2018-G-01"));
        assertTrue(get("/resultNotice?channel=tdcr").contains("2018-G-01"));
    }

    @Test
    public void regulationsShowsChannel376() throws Exception {
        String html = get("/regulations");
        assertTrue(html.contains("法规一"));
        assertFalse(html.contains("服务一"));
    }

    @Test
    public void serviceManagementShowsChannel424AndItsDesc() throws Exception {
        // 规划计划 appears with no parentChannelDesc given; a given desc is shown on the page.
        String html = get("/serviceManagement");
        assertTrue(html.contains("服务一") && html.contains("规划计划"));
        assertTrue(get("/serviceManagement?parentChannelDesc=" + enc("年度计划")).contains("年度计划"));
    }

    @Test
    public void articleShowsTitleDateAndContent() throws Exception {
        // headTitle becomes the page title, title picks the article within the channel, and its
        // date and raw HTML content are rendered.
        String html = get("/article/cont?channel=407&title=" + enc("单位简介") + "&headTitle=" + enc("关于我们"));
        assertTrue(html.contains("<title>关于我们</title>"));
        assertTrue(html.contains("<h1>单位简介</h1>") && html.contains("2018-01-02-08-00"));
        assertTrue(html.contains("<p>简介正文</p>"));
    }

    @Test
    public void testRendersItsDefaultView() throws Exception {
        // /test renders a view whose whole body is ok.
        assertEquals("ok", get("/test").trim());
    }

    @Test
    public void searchFindsDepartmentsArticlesAndReportsErrors() throws Exception {
        // lxfl=2 finds departments and lxfl=1 finds articles; keyword a: must yield success false,
        // and a request without parameters returns an empty body.
        String json = get("/search?lxfl=2&keywords=" + enc("登记"));
        assertTrue(json.contains("\"success\":true") && json.contains("不动产登记中心"));
        assertFalse(json.contains("办公室"));
        json = get("/search?lxfl=1&keywords=" + enc("导办乙"));
        assertTrue(json.contains("\"success\":true") && json.contains("导办乙"));
        assertTrue(get("/search?lxfl=2&keywords=" + enc("a:")).contains("\"success\":false"));
        assertEquals("", get("/search").trim());
    }
}
