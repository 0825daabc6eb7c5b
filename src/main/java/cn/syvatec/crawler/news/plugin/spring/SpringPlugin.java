/*
 * Builds a Spring context from an XML file when the plugin starts, hands it to IocInterceptor, and
 * closes it at stop.
 */
package cn.syvatec.crawler.news.plugin.spring;

import com.jfinal.plugin.IPlugin;

import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * 加载 spring 配置文件, 交给 IocInterceptor
 */
public class SpringPlugin implements IPlugin {

    private final String configPath;
    private FileSystemXmlApplicationContext ctx;

    public SpringPlugin(String configPath) {
        this.configPath = configPath;
    }

    public boolean start() {
        // The file: prefix makes the path resolve on the file system; stop assumes this has run.
        ctx = new FileSystemXmlApplicationContext("file:" + configPath);
        IocInterceptor.ctx = ctx;
        return true;
    }

    public boolean stop() {
        ctx.close();
        return true;
    }
}
