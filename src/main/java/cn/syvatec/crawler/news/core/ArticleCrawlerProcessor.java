/*
 * Drives a webmagic crawl over one news site, handling two kinds of page in process. A page with a
 * newslist block is a list: its links are queued as new requests, and on the first list page so
 * are the expanded pagination links. Any other page is taken as an article: its title, HTML body
 * and publish time are extracted and stored through ArticleSave under the channel from the URL's
 * chn parameter. Stored dates use the dash-joined digit form from parseDate, which the list page's
 * freshness check matches by prefix.
 */
package cn.syvatec.crawler.news.core;

import cn.syvatec.crawler.news.ArticleSave;
import cn.syvatec.crawler.news.CrawlerUtils;
import cn.syvatec.crawler.news.model.Article;

import com.gtis.common.util.UUIDGenerator;

import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.Site;
import us.codecraft.webmagic.processor.PageProcessor;
import us.codecraft.webmagic.selector.Selectable;

/**
 * 信息爬取
 */
public class ArticleCrawlerProcessor extends BaseLogger implements PageProcessor {

    /**
     * Each failed download is retried up to three times, with a 3000 ms pause between requests.
     */
    private Site site = Site.me().setRetryTimes(3).setSleepTime(3000);

    @Override
    public void process(Page page) {
        Selectable rootPath = page.getHtml().xpath("//div[@class='newslist']");
        String pageUrl = page.getUrl().get();
        // No newslist block means the page is handled as a detail page.
        if(isNull(rootPath.get())){
            String title = page.getHtml().xpath("//div[@class='titleinfo']/h1/text()").get(); //标题
            String content = page.getHtml().xpath("//article[@class='content_news']").toString(); //获取完整内容标签,包括标签拼装为可以展示内容
            // Root-relative src paths become absolute on the source host, so the stored HTML
            // renders outside the site.
            content = content.replaceAll("src=\"/","src=\"http://www.news-source.example/");
            String date = parseDate(page.getHtml().xpath("//div[@class='titleinfo']/tidyText()").get()); //发布时间
            try {
                Article article = new Article();
                article.set("id", UUIDGenerator.generate());
                article.set("channel", getChannelId(pageUrl));
                // A missing publish time leaves date unset instead of setting it to null.
                if(isNotNull(date)){ //如果发布时间存在
                    article.set("date", date);
                }
                article.set("title", title);
                article.set("content", content);
                ArticleSave.getArticleSave().saveArticle(article);
            } catch (Exception e) {
                logger.error("数据入库失败 {}", e.getLocalizedMessage());
            }
        }else{
            //抽取列表链接
            List<String> urls = rootPath.links().all();

            //抽取最新列表时间 标题 判断是否是最新爬取数据
            String firstDate = rootPath.xpath("//span[@class='date'][1]/text()").get();
            String firstTitle = rootPath.xpath("//a[1]/text()").get();
            //入库时间为以 "-" 连接的数字串(含时分), 列表时间按同样格式作前缀比较
            if(isNotNull(firstDate) && Article.dao.findFirst("select * from Article t where t.title=? and t.date like ?", firstTitle, firstDate.replaceAll("\\D+", "-").replaceAll("^-|-$", "") + "%") != null){
                // This only flags the page's result as skipped; the links gathered here are still
                // queued below.
                page.setSkip(true);
            }

            //扩展分页
            if(pageUrl.indexOf("&Page=") < 0){
                List<String> pageUrls = page.getHtml().xpath("//div[@class='page']").links().all();
                if(isNotNull(pageUrls) && pageUrls.size()>0){
                    // The last link in the page bar is taken as the link to the last page.
                    pageUrls = CrawlerUtils.expandCrawlerPageLinks(pageUrls.get(pageUrls.size()-1));
                    removeDuplicate(pageUrls);
                    urls.addAll(pageUrls);
                }
            }
            page.addTargetRequests(urls);
        }
    }

    /**
     * 解析时间 "发布时间：2017-06-14 16:03"  -->	 2017-06-14-16-03
     * @param dateStr 含有发布时间的文本
     * @return 以 "-" 连接的数字串
     */
    private String parseDate(String dateStr){
        if(isNotNull(dateStr)){
            // Expects a full-width colon before the time; only the text after the first such colon
            // is parsed.
            String[] arr = dateStr.split("：");
            dateStr = arr[1];
            StringBuffer stringBuffer = new StringBuffer(20);
            Pattern p = Pattern.compile("\\d+");
            Matcher matcher = p.matcher(dateStr);
            // Each run of digits is appended and the runs are joined by dashes, so 2017-06-14
            // 16:03 yields 2017-06-14-16-03.
            while(matcher.find()){
                if(stringBuffer.length() > 0){
                    stringBuffer.append("-");
                }
                stringBuffer.append(matcher.group().trim());
            }
            return stringBuffer.toString();
        }
        return null;
    }

    /**
     * 通过链接获取, 获取信息分类
     */
    private String getChannelId(String url){
        String[] arr = url.split("\\?chn=");
        // Takes the chn value up to the next &, e.g. news?chn=12&p=1 gives 12; the URL must
        // contain ?chn=.
        return arr[1].split("&")[0];
    }

    /**
     * 列表去重
     */
    private void removeDuplicate(List<String> list){
        // Duplicates are dropped through a HashSet, so the original order of the list is not kept.
        HashSet<String> set = new HashSet<>(list);
        list.clear();
        list.addAll(set);
    }

    @Override
    public Site getSite() {
        return site;
    }


}
