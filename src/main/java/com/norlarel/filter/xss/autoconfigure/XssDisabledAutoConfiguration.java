/*
 * Active only when enabled is set to exactly false; a missing value does not match. Its one bean
 * logs that XSS protection is off when it is created, and returns a WebMvcConfigurer that
 * overrides nothing, so no MVC setting changes. The class itself also implements WebMvcConfigurer
 * without overriding anything.
 */
package com.norlarel.filter.xss.autoconfigure;

import com.norlarel.filter.xss.XssProperties;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Slf4j
@AutoConfiguration
@RequiredArgsConstructor
@EnableConfigurationProperties(XssProperties.class)
@ConditionalOnProperty(prefix = "norlarel.filter.xss", value = "enabled", havingValue = "false", matchIfMissing = false)
public class XssDisabledAutoConfiguration implements WebMvcConfigurer {

    private final XssProperties xssProperties;

    @Bean
    public WebMvcConfigurer xssDisabledWebMvcConfigurer() {
        log.info("XSS protection is disabled");
        return new WebMvcConfigurer() {
        };
    }
}
