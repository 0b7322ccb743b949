/*
 * Builds two Thymeleaf engines from one helper; they differ only in template mode and file suffix,
 * so a template name resolves to the classpath resource templates/email/ + name + suffix in each.
 */
package com.fs.ps.app.email.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.thymeleaf.spring6.SpringTemplateEngine;
import org.thymeleaf.templatemode.TemplateMode;
import org.thymeleaf.templateresolver.ClassLoaderTemplateResolver;

/**
 * The two engines that render each email template: templates/email/NAME.html for the HTML part and
 * templates/email/NAME.txt for the plain-text part.
 */
@Configuration
public class EmailTemplateConfig {

    /**
     * Both beans have the same type, so an injection point must tell them apart by bean name.
     */
    @Bean
    public SpringTemplateEngine htmlTemplateEngine() {
        return templateEngine(TemplateMode.HTML, ".html");
    }

    @Bean
    public SpringTemplateEngine textTemplateEngine() {
        return templateEngine(TemplateMode.TEXT, ".txt");
    }

    /**
     * For the name welcome this resolves templates/email/welcome.html or welcome.txt, read as
     * UTF-8 whatever the platform's default charset is.
     */
    private SpringTemplateEngine templateEngine(TemplateMode templateMode, String suffix) {
        ClassLoaderTemplateResolver templateResolver = new ClassLoaderTemplateResolver();
        templateResolver.setPrefix("templates/email/");
        templateResolver.setSuffix(suffix);
        templateResolver.setTemplateMode(templateMode);
        templateResolver.setCharacterEncoding("UTF-8");
        SpringTemplateEngine templateEngine = new SpringTemplateEngine();
        templateEngine.setTemplateResolver(templateResolver);
        return templateEngine;
    }
}
