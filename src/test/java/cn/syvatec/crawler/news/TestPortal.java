/*
 * Starts the web app once per JVM on a free local port. It recreates a home folder under target,
 * writes properties pointing at a fresh SQLite file built from schema.sql, sets system properties,
 * then runs Jetty on src/main/webapp. get fetches a path from it as UTF-8 text.
 */
package cn.syvatec.crawler.news;

import com.jfinal.kit.PathKit;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * 测试用: 按 web.xml 启动门户, 每个 JVM 一次; egov home 与 SQLite 库在 target/test-egov 下
 */
public final class TestPortal {

    private static String baseUrl;

    public static synchronized void start() throws Exception {
        // baseUrl is set only after the server starts, so a failed start leaves it null and a
        // later call tries again.
        if (baseUrl != null) {
            return;
        }
        File home = new File("target/test-egov").getAbsoluteFile();
        // Deleting the folder first means each JVM starts with an empty database.
        FileUtils.deleteDirectory(home);
        File db = new File(home, "news.db");
        FileUtils.write(new File(home, "conf/nsc/application.properties"),
                "db.url=jdbc:sqlite:" + db + "\ndb.user=\ndb.password=\ndev.mode=false\n", "UTF-8");
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + db);
             Statement st = conn.createStatement()) {
            st.executeUpdate(IOUtils.toString(TestPortal.class.getResource("/schema.sql"), "UTF-8"));
        }
        System.setProperty("egov.home", home + "/");
        // 测试中不按计划爬取
        System.setProperty("crawler.initialDelay", "86400000");
        // surefire 下根类路径是 target/test-classes, app-context.xml 在 target/classes
        new PathKit().setRootClassPath(new File("target/classes").getAbsolutePath());

        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        // Parent-first loading makes the webapp use the test classpath's classes; the next setting
        // makes a failed webapp start throw from server.start.
        webapp.setParentLoaderPriority(true);
        webapp.setThrowUnavailableOnStartupException(true);
        server.setHandler(webapp);
        server.start();
        baseUrl = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public static String get(String path) throws IOException {
        return IOUtils.toString(new URL(baseUrl + path), "UTF-8");
    }
}
