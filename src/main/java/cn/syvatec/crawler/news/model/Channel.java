/*
 * Holds a channel's id, URL and description, each set once in the constructor; only id and URL
 * have getters.
 */
package cn.syvatec.crawler.news.model;

/**
 * 信息频道
 */
public class Channel {

    private final String id;
    private final String url;
    private final String desc;

    public Channel(String id, String url, String desc) {
        this.id = id;
        this.url = url;
        this.desc = desc;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
