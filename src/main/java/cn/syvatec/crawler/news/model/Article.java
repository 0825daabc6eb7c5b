/*
 * ActiveRecord model whose shared dao instance runs the Article queries issued by the service
 * beans.
 */
package cn.syvatec.crawler.news.model;

import com.jfinal.plugin.activerecord.Model;

public class Article extends Model<Article> {

    public static final Article dao = new Article();
}
