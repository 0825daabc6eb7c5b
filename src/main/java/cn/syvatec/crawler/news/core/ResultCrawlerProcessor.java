/*
 * Crawls paged result-query tables with webmagic in two passes. A URL without ?page is an entry
 * page: the total page count is read from the page bar, and requests for ?page=1 through that
 * total are queued. A paged URL is parsed row by row. Each row is stored through ArticleSave as an
 * article whose channel comes from the URL's Search prefix and whose title is the query value of
 * the row's first link.
 */
package cn.syvatec.crawler.news.core;

import cn.syvatec.crawler.news.ArticleSave;
import cn.syvatec.crawler.news.model.Article;

import com.gtis.common.util.UUIDGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.Site;
import us.codecraft.webmagic.processor.PageProcessor;
import us.codecraft.webmagic.selector.Selectable;

/**
 * 结果查询信息爬取
 */
public class ResultCrawlerProcessor  extends BaseLogger implements PageProcessor {
    /**
     * Channel value that selects the first-cell anchor plus columns 2 to 4 in getInformation; any
     * other channel, such as TDCR_CHN, reads columns 2 to 5.
     */
    public static final String TDDJ_CHN = "tddj";
    public static final String TDCR_CHN = "tdcr";

    /**
     * Waits 5000 ms between requests and retries failed downloads three times.
     */
    private Site site = Site.me().setRetryTimes(3).setSleepTime(5000);
    @Override
    public void process(Page page) {

        Selectable tableInformation = page.getHtml().xpath("//div[@id='cx1']");
        Selectable pageContent = page.getHtml().xpath("//div[@class='page']");

        String pageUrl = page.getUrl().get();
        // Total pages is the text of the second em in the page bar and must be numeric for
        // parseInt.
        int total = Integer.parseInt(pageContent.xpath("//em[2]/text()").get()); //总页数
        // Entry URLs are only expanded and their own table is not stored; page 1 is fetched again
        // as ?page=1.
        if (pageUrl.indexOf("?page") < 0) { //非分页链接
            List<String> pageUrls = new ArrayList<>();
            for (int i = 1; i <= total; i++) {
                pageUrls.add(pageUrl.concat("?page=") + i);
            }
            page.addTargetRequests(pageUrls);
        } else {
            getInformation(tableInformation, pageUrl);
        }

    }

    @Override
    public Site getSite() {
        return site;
    }


    /**
     * 获取查询结果
     */
    private void getInformation(Selectable tableInformation, String pageUrl) {
        List<Selectable> trs = tableInformation.xpath("//tr").nodes();
        // Starts at 1 to skip the header row.
        for (int j = 1; j < trs.size(); j++) {
            Selectable tr = trs.get(j);
            List<Selectable> tds = tr.xpath("//td").nodes();
            for (int i = 0; i < tds.size(); i++) {
                // Only the first cell triggers work; the other columns are read from the row
                // itself.
                if (i == 0) { //标题 和链接在第一项获取
                    String link = tds.get(0).links().get();
                    // For detail?id=ABC the title is ABC; when the link has more = signs, only the
                    // text between the first and second is kept.
                    String title = link.split("=")[1];
                    String channel = getChannelId(pageUrl);

                    Article article = new Article();
                    article.set("id", UUIDGenerator.generate());
                    article.set("channel", channel);
                    article.set("title", title);
                    Map<String, String> map = new HashMap<>();
                    if (TDDJ_CHN.equals(channel)) {
                        map.put("bdcqzh", tds.get(0).xpath("//a/text()").get());
                        map.put("bdcqlr", tr.xpath("//td[2]/text()").get());
                        map.put("bdczl", tr.xpath("//td[3]/text()").get());
                        map.put("bdcmj", tr.xpath("//td[4]/text()").get());
                    } else {
                        map.put("cjdw", tr.xpath("//td[2]/text()").get());
                        map.put("crmj", tr.xpath("//td[3]/text()").get());
                        map.put("cjjg", tr.xpath("//td[4]/text()").get());
                        map.put("cjsj", tr.xpath("//td[5]/text()").get());
                    }
                    // Every href becomes h in the stored row HTML, so its links no longer point
                    // anywhere.
                    article.set("content", tr.toString().replace("href", "h"));//内容过滤其它链接
                    try {
                        ArticleSave.getArticleSave().saveArticle(article);
                    } catch (Exception e) {
                        logger.error(e.getLocalizedMessage());
                    }
                }
            }
        }
    }


    /**
     * 根据分页链接前缀获取要归类的数据
     */
    private String getChannelId(String url) {
        String[] arr = url.split("web/");
        String[] part = arr[1].split("_");
        // For .../web/SearchTddj_list?page=2 the text after web/ is cut at _ and then after
        // Search, giving tddj.
        return part[0].split("Search")[1].toLowerCase();
    }

}
