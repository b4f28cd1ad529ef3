/*
 * Drives the example application through MockMvc to check the filter end to end. The tests cover
 * escaping of query, form and JSON input, and show that restoreData reverses clearXss. They also
 * check that properties can switch the filter off, exempt a method or URL, or stop
 * auto-configuration. Each nested class changes properties or imports a bean, which gives it its
 * own application context. Inside these classes, MockMvc and the context arrive as test method
 * parameters.
 */
package com.norlarel.filter.xss;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.norlarel.filter.xss.handler.XssClearHandler;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.http.MediaType;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest
@AutoConfigureMockMvc
class XssFilterTest {

    @Autowired
    MockMvc mockMvc;

    @Autowired
    ApplicationContext context;

    // 各@Nested类的上下文通过方法参数注入
    static ResultActions postJson(MockMvc mockMvc, String json) throws Exception {
        // Sends the body as application/json, so the wrapper's JSON branch handles it.
        return mockMvc.perform(post("/json").contentType(MediaType.APPLICATION_JSON).content(json));
    }

    @Test
    void escapesQueryAndFormParametersAndKeepsMissingOnesAbsent() throws Exception {
        // <b> must come back as &lt;b&gt;. The form post covers parameters read from a body, and
        // the bare GET shows that an absent parameter stays absent and echoes as an empty body.
        mockMvc.perform(get("/echo").param("text", "<b>")).andExpect(content().string("&lt;b&gt;"));
        mockMvc.perform(post("/echo").contentType(MediaType.APPLICATION_FORM_URLENCODED).content("text=<i>"))
                .andExpect(content().string("&lt;i&gt;"));
        mockMvc.perform(get("/echo")).andExpect(content().string(""));
    }

    @Test
    void escapesJsonBodyThatStillParses() throws Exception {
        // Strict comparison: structural quotes must survive so the body still parses, 2 must stay
        // a number, and a value already holding &quot; must come back as sent rather than escaped
        // again.
        postJson(mockMvc, "{\"text\":\"<b>\",\"a\":\"x&quot;,&quot;b&quot;:&quot;y\",\"n\":2}")
                .andExpect(content().json("{\"text\":\"&lt;b&gt;\",\"a\":\"x&quot;,&quot;b&quot;:&quot;y\",\"n\":2}", true));
    }

    @Test
    void restoreDataGivesBackEscapedText() {
        XssClearHandler handler = context.getBean(XssClearHandler.class);
        String text = "<a href='x'>\"&amp;\"</a>";
        // The round trip through clearXss and restoreData must give back the exact original,
        // including quotes and the existing &amp;.
        assertThat(handler.restoreData(handler.clearXss(text))).isEqualTo(text);
    }

    @Nested
    @TestPropertySource(properties = "norlarel.filter.xss.enabled=false")
    class Disabled {

        @Test
        void passesRequestUnchanged(@Autowired MockMvc mockMvc, @Autowired ApplicationContext context) throws Exception {
            mockMvc.perform(get("/echo").param("text", "<b>")).andExpect(content().string("<b>"));
            // Even when disabled, the context must still contain a bean with this name.
            assertThat(context.containsBean("xssDisabledWebMvcConfigurer")).isTrue();
        }
    }

    @Nested
    @TestPropertySource(properties = "norlarel.filter.xss.ignore-methods=POST")
    class IgnoredMethod {

        @Test
        void passesPostBodyUnchanged(@Autowired MockMvc mockMvc) throws Exception {
            // With POST ignored, <b> reaches the controller and comes back intact.
            postJson(mockMvc, "{\"text\":\"<b>\"}").andExpect(content().json("{\"text\":\"<b>\"}", true));
        }
    }

    @Nested
    @TestPropertySource(properties = "norlarel.filter.xss.ignore-urls=/echo")
    class IgnoredUrl {

        @Test
        void passesIgnoredUrlUnchangedAndEscapesOthers(@Autowired MockMvc mockMvc) throws Exception {
            // Only /echo is exempt; /json in the same context is still escaped.
            mockMvc.perform(get("/echo").param("text", "<b>")).andExpect(content().string("<b>"));
            postJson(mockMvc, "{\"text\":\"<b>\"}").andExpect(content().json("{\"text\":\"&lt;b&gt;\"}", true));
        }
    }

    @Nested
    @TestPropertySource(properties = "norlarel.filter.xss.auto-configure=false")
    class NotAutoConfigured {

        @Test
        void registersNoFilterAndNoHandler(@Autowired ApplicationContext context) {
            // With auto-configure=false, neither the filter registration nor any XssClearHandler
            // bean is present.
            assertThat(context.containsBean("xssFilterRegistration")).isFalse();
            assertThat(context.getBeansOfType(XssClearHandler.class)).isEmpty();
        }
    }

    @Nested
    @Import(OwnHandler.Config.class)
    class OwnHandler {

        static class Config {
            @Bean
            XssClearHandler upperCaseXssClearHandler() {
                // Only clearXss is overridden, so the interface's other methods here come from its
                // defaults; null passes through as null.
                return new XssClearHandler() {
                    @Override
                    public String clearXss(String value) {
                        return value == null ? null : value.toUpperCase();
                    }
                };
            }
        }

        @Test
        void replacesDefaultHandlerInFilter(@Autowired MockMvc mockMvc) throws Exception {
            // Getting <B> rather than &lt;b&gt; shows that the filter used this bean in place of
            // the default handler.
            mockMvc.perform(get("/echo").param("text", "<b>")).andExpect(content().string("<B>"));
        }
    }
}
