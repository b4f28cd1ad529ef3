/*
 * Registers the XSS filter when auto-configure is true or unset. It supplies a default
 * XssClearHandler unless the application defines its own, then wraps a new XssFilter in a
 * registration mapped to every path and ordered first. The enabled flag is not tested here: with
 * enabled=false the filter is still registered and simply passes every request through.
 */
package com.norlarel.filter.xss.autoconfigure;

import com.norlarel.filter.xss.XssFilter;
import com.norlarel.filter.xss.XssProperties;
import com.norlarel.filter.xss.handler.XssClearHandler;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.core.Ordered;

@Slf4j
@AutoConfiguration
@RequiredArgsConstructor
@EnableConfigurationProperties(XssProperties.class)
@ConditionalOnProperty(prefix = "norlarel.filter.xss", value = "auto-configure", havingValue = "true", matchIfMissing = true)
public class XssAutoConfiguration {

    private final XssProperties xssProperties;

    @Bean
    @ConditionalOnMissingBean(XssClearHandler.class)
    public XssClearHandler xssClearHandler() {
        return new XssClearHandler();
    }

    @Bean
    public FilterRegistrationBean<XssFilter> xssFilterRegistration(XssClearHandler xssClearHandler) {
        FilterRegistrationBean<XssFilter> registrationBean = new FilterRegistrationBean<>();
        registrationBean.setFilter(new XssFilter(xssProperties, xssClearHandler));
        registrationBean.addUrlPatterns("/*");
        // Running first means filters registered after it receive the wrapped request.
        registrationBean.setOrder(Ordered.HIGHEST_PRECEDENCE);
        registrationBean.setName("XssFilter");
        return registrationBean;
    }
}
