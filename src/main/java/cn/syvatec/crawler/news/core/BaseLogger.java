/*
 * Gives subclasses a logger named after their runtime class, and null checks written as methods.
 */
package cn.syvatec.crawler.news.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志及空值判断
 */
public abstract class BaseLogger {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    protected boolean isNull(Object o) {
        return o == null;
    }

    protected boolean isNotNull(Object o) {
        return o != null;
    }
}
