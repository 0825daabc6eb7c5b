/*
 * Loads a JSON crawl configuration from a Spring resource, flattens its nested channel tree into a
 * set, and starts one asynchronous webmagic spider per channel. Spring must call setCrawlerConfig
 * before afterPropertiesSet, which fails when baseUrl is missing and only logs when no channel was
 * parsed. execute walks every parsed channel, and executeByChannel picks the result processor for
 * the two special channel ids and the article processor for the rest. Each start URL is built by
 * prefixing the configured baseUrl.
 */
package cn.syvatec.crawler.news.service;

import cn.syvatec.crawler.news.core.ArticleCrawlerProcessor;
import cn.syvatec.crawler.news.core.BaseLogger;
import cn.syvatec.crawler.news.core.ResultCrawlerProcessor;
import cn.syvatec.crawler.news.model.Channel;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Predicate;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;

import us.codecraft.webmagic.Spider;

public class ArticleCrawlerBean extends BaseLogger implements InitializingBean {
    public static final String TDDJ_CHN = "tddj";
    public static final String TDCR_CHN = "tdcr";
    private Map crawlerConfig;
    private String baseUrl;
    private Set<Channel> channels = Sets.newHashSet();

    public void setCrawlerConfig(Resource path) {
        try {
            // The whole resource is read as UTF-8 into an untyped map; an IOException is rethrown
            // unchecked, so bean creation fails with only its message.
            crawlerConfig = JSON.parseObject(IOUtils.toString(path.getURI(), "UTF-8"), Map.class);
            baseUrl = MapUtils.getString(crawlerConfig, "baseUrl");
            channels = parseConfigChannels((List<Map>) crawlerConfig.get("channels"));
        } catch (IOException e) {
            throw new RuntimeException(e.getLocalizedMessage());
        }
    }

    /**
     * Recursive: an item becomes a Channel only when it has both id and url, but its children are
     * walked either way, so a grouping node without a url still contributes its children; a null
     * or empty list yields an empty set.
     */
    private Set<Channel> parseConfigChannels(List<Map> list) {
        final Set<Channel> channelSet = Sets.newHashSet();
        if (isNotNull(list) && list.size() > 0) {
            for (Map item : list) {
                final String id = MapUtils.getString(item, "id");
                final String url = MapUtils.getString(item, "url");
                if (isNotNull(id) && isNotNull(url)) {
                    channelSet.add(new Channel(id, url, MapUtils.getString(item, "desc")));
                }
                if (item.containsKey("children")) {
                    channelSet.addAll(parseConfigChannels((List<Map>) item.get("children")));
                }
            }
        }
        return channelSet;
    }

    public void execute() {
        for (Channel c : channels) {
            executeByChannel(c);
        }
    }

    public Channel findChannelById(String channelId) {
        //guava
        Set<Channel> rs = Sets.filter(channels, new Predicate<Channel>() {
            @Override
            public boolean apply(Channel e) {
                // The match compares ids with equals, so the argument must be non-null only in the
                // sense that a null id never matches.
                return e.getId().equals(channelId);
            }
        });
        // When no channel has the id, next() throws NoSuchElementException; when several match,
        // the one returned depends on set iteration order.
        return rs.iterator().next();
    }

    protected void executeByChannel(Channel channel) {
        assert channel != null;
        final String channelId = channel.getId();
        String url = channel.getUrl();
        if (TDDJ_CHN.equals(channelId) || TDCR_CHN.equals(channelId)) {
            url = baseUrl + url;
            Spider.create(new ResultCrawlerProcessor())
                    .addUrl(url)
                    .thread(10).runAsync();
        } else {
            url = baseUrl + url + channelId;
            // runAsync returns at once, so execute does not wait for any crawl; each spider uses
            // ten threads.
            Spider.create(new ArticleCrawlerProcessor())
                    .addUrl(url)
                    .thread(10).runAsync();
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        if (isNull(baseUrl))
            throw new RuntimeException("网站地址不可为空!");
        if (channels.size() == 0)
            logger.error("信息频道配置不可都为空!");
    }
}
