package com.norlarel.filter.xss.handler;

import org.springframework.web.util.HtmlUtils;

/**
 * 清除请求和响应中的XSS攻击数据
 */
public class XssClearHandler {

    /**
     * 将参数中的恶意数据转换为无害数据
     *
     * @param value 待清除的参数值
     * @return 清除后的参数值
     */
    public String clearXss(String value) {
        // Null is returned so that absent values stay absent.
        if (value == null) {
            return null;
        }
        // 使用Spring提供的HtmlUtils进行HTML转义
        return HtmlUtils.htmlEscape(value);
    }

    /**
     * 重置部分HTML标签数据
     *
     * @param value 待重置的参数值
     * @return 重置后的参数值
     */
    public String reply(String value) {
        if (value == null) {
            return null;
        }
        // Replacing "&quot;" first matters: "&amp;quot;" (typed "&quot;") then becomes "&quot;", not a quote.
        // Escapes such as "&lt;" are left unchanged.
        value = value.replace("&quot;", "\"");
        value = value.replace("&amp;", "&");
        return value;
    }

    /**
     * 恢复数据
     *
     * @param value 待恢复的参数值
     * @return 恢复后的参数值
     */
    public String restoreData(String value) {
        if (value == null) {
            return null;
        }
        return HtmlUtils.htmlUnescape(value);
    }
}
