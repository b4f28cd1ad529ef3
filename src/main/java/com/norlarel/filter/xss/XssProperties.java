/*
 * Binds settings under norlarel.filter.xss: a master switch, whether auto-configuration registers
 * the filter, and the URL patterns and HTTP methods that skip escaping.
 */
package com.norlarel.filter.xss;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "norlarel.filter.xss")
public class XssProperties {

    private boolean enabled = true;
    private boolean autoConfigure = true;
    private List<String> ignoreUrls = new ArrayList<>();
    private List<String> ignoreMethods = new ArrayList<>();
}
