/*
 * Minimal Spring Boot web app whose two endpoints echo what they receive, so tests can see exactly
 * what the XSS filter let through.
 */
package com.norlarel.filter.xss;

import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 示例应用: 加入本starter的Spring Boot应用, 也是测试所用的应用
 */
@RestController
@SpringBootApplication
public class XssExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(XssExampleApplication.class, args);
    }

    @RequestMapping("/echo")
    public String echo(@RequestParam(required = false) String text) {
        return text;
    }

    @PostMapping("/json")
    public Map<String, Object> json(@RequestBody Map<String, Object> body) {
        return body;
    }
}
