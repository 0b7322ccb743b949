/*
 * Talks to the remote email service over WebClient. The constructor fixes the base URL from the
 * configured host, and sendMessage posts an EmailRequest to the configured path with a bearer
 * token. getStatus probes the service's actuator health endpoint and turns the result into true or
 * false. getHealth maps that value to an UP or FAILED status record for the CustomRestClient
 * contract.
 */
package com.fs.ps.app.email.rest.rest;

import com.fs.ps.app.common.client.CustomRestClient;
import com.fs.ps.app.common.info.HealthStatusInfo;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.email.rest.config.properties.EmailSenderConfig;
import com.fs.ps.app.email.rest.dto.EmailRequest;

import java.util.Date;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.util.DefaultUriBuilderFactory;

import reactor.core.publisher.Mono;

@Service
public class EmailRestClient implements CustomRestClient {

    public static final String CLIENT_ID = "client_id";
    public static final String CLIENT_SECRET = "client_secret";
    public static final String AUTHORIZATION = "Authorization";
    public static final String BEARER = "Bearer ";
    private final WebClient webClient;
    private final EmailSenderConfig emailConfiguration;

    public EmailRestClient(WebClient.Builder webClientBuilder, EmailSenderConfig emailConfiguration) {
        this.emailConfiguration = emailConfiguration;
        // Encoding mode NONE leaves URI templates and variables unencoded, so the configured path
        // is sent exactly as written. The client section of the configuration must be present, or
        // getClient() yields null here and construction fails.
        DefaultUriBuilderFactory factory = new DefaultUriBuilderFactory(this.emailConfiguration.getClient().getHost());
        factory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.NONE);
        webClient = webClientBuilder
                .baseUrl(this.emailConfiguration.getClient().getHost())
                .uriBuilderFactory(factory)
                .build();
    }

    /**
     * Returns a cold Mono: nothing is sent until a caller subscribes, and a 4xx or 5xx response
     * surfaces as an error signal from retrieve().
     */
    public Mono<String> sendMessage(EmailRequest emailRequest, String token) {
        return webClient.post()
                .uri(emailConfiguration.getClient().getPath())
                .header(AUTHORIZATION, BEARER + token)
                .bodyValue(emailRequest)
                .retrieve()
                .bodyToMono(String.class);
    }

    @Override
    public Mono<HealthStatusInfo> getHealth() {
        HealthStatusInfo healthStatus = HealthStatusInfo.builder()
                .serviceName(getServiceName())
                .build();
        // CHECKING is the starting status; each outcome below copies this record through toBuilder
        // and replaces the status.
        healthStatus.setStatus("CHECKING");
        return getStatus()
                .map(status -> {
                    // Only a reachable service stamps lastSeenTime with the current time.
                    if (status) {
                        return healthStatus.toBuilder()
                                .lastSeenTime(DateUtils.toLocalDateTime(new Date()))
                                .status("UP")
                                .build();
                    } else {
                        return healthStatus.toBuilder()
                                .status("FAILED")
                                .build();
                    }
                })
                .onErrorReturn(healthStatus.toBuilder().status("FAILED").error("Service Service Down").build());
    }

    private Mono<Boolean> getStatus() {
        return webClient.get()
                .uri("/actuator/health")
                .exchangeToMono(response -> {
                    // Only an exact 200 counts as healthy; any other status code, redirects
                    // included, yields false.
                    if (response.statusCode().value() == HttpStatus.OK.value()) {
                        return Mono.just(true);
                    } else {
                        return Mono.just(false);
                    }
                })
                .onErrorReturn(false);
    }

    @Override
    public String getServiceName() {
        return "Email Service";
    }
}
