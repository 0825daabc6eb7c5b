/*
 * Boots the JFinal web application. JFinal calls configConstant first: it loads the egov context,
 * then the property file whose values later callbacks read. configPlugin uses the db.* properties
 * to build a c3p0 pool over SQLite, an ActiveRecord layer bound to the article table, and a Spring
 * context. configRoute maps the root path to IndexController. After startup, afterJFinalStart
 * tunes the shared FreeMarker configuration that the views render with.
 */
package cn.syvatec.crawler.news;

import cn.syvatec.crawler.news.model.Article;
import cn.syvatec.crawler.news.plugin.spring.SpringPlugin;
import cn.syvatec.crawler.news.web.IndexController;

import com.gtis.config.EgovConfigLoader;
import com.jfinal.config.Constants;
import com.jfinal.config.Handlers;
import com.jfinal.config.Interceptors;
import com.jfinal.config.JFinalConfig;
import com.jfinal.config.Plugins;
import com.jfinal.config.Routes;
import com.jfinal.core.JFinal;
import com.jfinal.json.FastJsonFactory;
import com.jfinal.kit.LogKit;
import com.jfinal.kit.PathKit;
import com.jfinal.plugin.activerecord.ActiveRecordPlugin;
import com.jfinal.plugin.activerecord.dialect.Sqlite3Dialect;
import com.jfinal.plugin.c3p0.C3p0Plugin;
import com.jfinal.render.FreeMarkerRender;
import com.jfinal.render.ViewType;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModelException;

import java.io.File;

public class AppConfig extends JFinalConfig {

    public void configConstant(Constants me) {
        // The egov context is loaded first. A load failure is only logged, so startup goes on with
        // whatever egov home getConfPath then reads.
        loadEgovContext();

        // 加载配置文件
        loadPropertyFile(new File(getConfPath()));

        //使用Freemarker引擎模板
        me.setViewType(ViewType.FREE_MARKER);
        me.setJsonFactory(FastJsonFactory.me());
        me.setBaseViewPath("/WEB-INF/views");
        // Path parameters in action URLs are split on & instead of JFinal's default separator.
        me.setUrlParaSeparator("&");
        // Read from the property file loaded above; when the key is absent, dev mode is off.
        me.setDevMode(getPropertyToBoolean("dev.mode", false));
    }


    public void configRoute(Routes me) {
        me.add("/", IndexController.class);//首页

    }

    public void configPlugin(Plugins me) {

        //执行加载Spring Plugin
        me.add(new SpringPlugin(PathKit.getRootClassPath()+"/app-context.xml"));

        //本地数据库
        C3p0Plugin cp = new C3p0Plugin(getProperty("db.url"), getProperty("db.user"), getProperty("db.password"));//配置c3p0数据库连接池插件
        // The driver is fixed to SQLite, so db.url must be a SQLite JDBC URL.
        cp.setDriverClass("org.sqlite.JDBC");
        me.add(cp);
        ActiveRecordPlugin arp = new ActiveRecordPlugin(cp);
        // Every SQL statement ActiveRecord runs is logged, including the duplicate checks made in
        // ArticleSave.
        arp.setShowSql(true);
        arp.setDialect(new Sqlite3Dialect());
        me.add(arp);

        //model与表绑定配置
        arp.addMapping("article", Article.class);

    }


    public void configInterceptor(Interceptors me) {

    }


    public void configHandler(Handlers me) {

    }

    @Override
    public void afterJFinalStart() {

        Configuration fmConfiguration = FreeMarkerRender.getConfiguration();

        // Classic compatibility lets templates render null or missing values as empty strings
        // instead of failing.
        fmConfiguration.setClassicCompatible(true);

        fmConfiguration.setURLEscapingCharset("UTF-8");
        // A zero delay makes FreeMarker recheck template files for changes on every use.
        fmConfiguration.setTemplateUpdateDelay(0);

        try {
            //获取应用路径
            fmConfiguration.setSharedVariable("base", JFinal.me().getContextPath());
            // 配置自动引入模板
            fmConfiguration.setSetting("auto_import", "WEB-INF/views/common/common.ftl as com");
        } catch (TemplateModelException e) {
            throw new RuntimeException(e.getLocalizedMessage());
        } catch (TemplateException e) {
            throw new RuntimeException(e.getLocalizedMessage());
        }
    }

    /**
     * 根据 egovhome 获取配置文件路径
     */

    protected String getConfPath() {
        String egovHome = com.gtis.config.AppConfig.getEgovHome();
        // A URL-style home such as file:/opt/egov/ becomes opt/egov/; only the first file:/ is
        // removed, including its slash.
        if (egovHome.contains("file:/")) {
            egovHome = egovHome.replaceFirst("file:/", "");
        }
        // The home must end with a separator because the relative path is appended directly, e.g.
        // opt/egov/conf/nsc/application.properties.
        return egovHome.concat("conf/nsc/application.properties");
    }

    private void loadEgovContext() {
        try {
            // Loaded with no arguments; any exception is logged rather than rethrown.
            EgovConfigLoader.load(new String[0]);
        } catch (Exception e) {
            LogKit.error("Egov config Context loader Error [{}]", e);
        }
    }
}
