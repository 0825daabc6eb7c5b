/*
 * Stand-in for the egov platform library, which no registry serves: only the members this
 * project calls.
 */
package com.gtis.common.util;

import java.util.UUID;

public class UUIDGenerator {

    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
