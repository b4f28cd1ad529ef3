/*
 * Wraps a request so readers see XSS-cleared data. Every parameter value goes through the
 * handler's clearXss. For JSON content types, the body is read once, cleared, passed through reply
 * and cached as bytes, and both getInputStream and getReader serve it from that cache. Other
 * bodies pass through untouched. One charset, defaulting to UTF-8, both decodes and re-encodes the
 * body.
 */
package com.norlarel.filter.xss;

import com.norlarel.filter.xss.handler.XssClearHandler;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 清除请求参数和JSON请求体中的XSS攻击数据
 */
public class XssHttpServletRequestWrapper extends HttpServletRequestWrapper {

    private final XssClearHandler xssClearHandler;
    /**
     * Holds the cleared JSON body; it is null until the first getInputStream call on a JSON
     * request, and later calls reuse it, so the body can be read more than once.
     */
    private byte[] body;

    public XssHttpServletRequestWrapper(HttpServletRequest request, XssClearHandler xssClearHandler) {
        super(request);
        this.xssClearHandler = xssClearHandler;
    }

    @Override
    public String getParameter(String name) {
        return xssClearHandler.clearXss(super.getParameter(name));
    }

    @Override
    public String[] getParameterValues(String name) {
        String[] values = super.getParameterValues(name);
        // A missing parameter stays null rather than becoming an empty array.
        return values == null ? null : Arrays.stream(values).map(xssClearHandler::clearXss).toArray(String[]::new);
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        Map<String, String[]> parameters = new LinkedHashMap<>();
        // Builds a new map in the wrapped map's key order and fills each entry through
        // getParameterValues, so code reading the map also gets cleared values.
        super.getParameterMap().keySet().forEach(name -> parameters.put(name, getParameterValues(name)));
        return parameters;
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        if (!isJson()) {
            return super.getInputStream();
        }
        // 请求体只读取一次, 转义后缓存
        if (body == null) {
            String text = new String(super.getInputStream().readAllBytes(), encoding());
            body = xssClearHandler.reply(xssClearHandler.clearXss(text)).getBytes(encoding());
        }
        // Each call gets a fresh stream positioned at the start of the cached bytes.
        ByteArrayInputStream input = new ByteArrayInputStream(body);
        return new ServletInputStream() {
            @Override
            public boolean isFinished() {
                return input.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                // Only blocking reads work here; registering a listener throws.
                throw new UnsupportedOperationException();
            }

            @Override
            public int read() {
                return input.read();
            }
        };
    }

    @Override
    public BufferedReader getReader() throws IOException {
        // JSON goes through getInputStream, so stream and reader callers see the same cleared
        // body.
        return isJson() ? new BufferedReader(new InputStreamReader(getInputStream(), encoding())) : super.getReader();
    }

    private boolean isJson() {
        String contentType = getContentType();
        // This is a substring match, so application/json and application/problem+json both count;
        // a request with no content type is treated as non-JSON.
        return contentType != null && contentType.contains("json");
    }

    private String encoding() {
        return Objects.requireNonNullElse(getCharacterEncoding(), "UTF-8");
    }
}
