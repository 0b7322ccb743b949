/*
 * Starts the Spring Boot application, whose component scan covers this package and every package
 * below it.
 */
package com.fs.ps.app;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }
}
