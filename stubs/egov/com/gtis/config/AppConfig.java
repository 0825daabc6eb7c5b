/*
 * Stand-in for the egov platform library, which no registry serves: only the members this
 * project calls. EgovConfigLoader.load sets the egov home.
 */
package com.gtis.config;

public class AppConfig {

    static String egovHome;

    public static String getEgovHome() {
        return egovHome;
    }
}
