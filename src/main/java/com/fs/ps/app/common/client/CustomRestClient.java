package com.fs.ps.app.common.client;

import com.fs.ps.app.common.info.HealthStatusInfo;

import reactor.core.publisher.Mono;

/**
 * A client of a remote service whose health can be checked.
 */
public interface CustomRestClient {

    Mono<HealthStatusInfo> getHealth();

    String getServiceName();
}
