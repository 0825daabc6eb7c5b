/*
 * Stand-in for the egov platform library, which no registry serves: only the members this
 * project calls. The egov home comes from the system property "egov.home".
 */
package com.gtis.config;

public class EgovConfigLoader {

    public static void load(String[] args) {
        String home = System.getProperty("egov.home");
        if (home == null) {
            throw new IllegalStateException("system property egov.home is not set");
        }
        AppConfig.egovHome = home.endsWith("/") ? home : home + "/";
    }
}
