/*
 * A servlet filter that passes each request through unchanged when XSS handling is switched off,
 * when its HTTP method is in the ignore list, or when its URI matches an ignored Ant pattern.
 * Otherwise it hands the rest of the chain an XssHttpServletRequestWrapper built with the shared
 * XssClearHandler. XssProperties is read on every request, not cached.
 */
package com.norlarel.filter.xss;

import com.norlarel.filter.xss.handler.XssClearHandler;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.util.AntPathMatcher;

@RequiredArgsConstructor
public class XssFilter implements Filter {

    /**
     * One matcher is reused for every request and every pattern.
     */
    private static final AntPathMatcher PATH_MATCHER = new AntPathMatcher();
    private final XssProperties xssProperties;
    private final XssClearHandler xssClearHandler;

    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
            throws IOException, ServletException {

        // This cast assumes an HTTP container. A non-HTTP request fails here with ClassCastException.
        final HttpServletRequest httpRequest = (HttpServletRequest) request;

        // 检查是否启用了XSS过滤
        if (!xssProperties.isEnabled()) {
            chain.doFilter(request, response);
            return;
        }

        // 检查请求方法是否在忽略列表中
        final String method = httpRequest.getMethod();
        final List<String> ignoreMethods = xssProperties.getIgnoreMethods();
        if (ignoreMethods != null && !ignoreMethods.isEmpty()) {
            // List.contains compares exactly, so an entry "get" does not skip a "GET" request.
            if (ignoreMethods.contains(method)) {
                chain.doFilter(request, response);
                return;
            }
        }

        // 检查请求路径是否匹配忽略列表中的Ant风格路径
        final String uri = httpRequest.getRequestURI();
        final List<String> ignoreUrls = xssProperties.getIgnoreUrls();
        if (ignoreUrls != null && ignoreUrls.stream().anyMatch(pattern -> PATH_MATCHER.match(pattern, uri))) {
            chain.doFilter(request, response);
            return;
        }

        // 使用自定义的请求包装器来处理XSS
        XssHttpServletRequestWrapper wrappedRequest = new XssHttpServletRequestWrapper(httpRequest, xssClearHandler);
        // Filters and servlets later in the chain receive the wrapper, not the original request.
        chain.doFilter(wrappedRequest, response);
    }
}
