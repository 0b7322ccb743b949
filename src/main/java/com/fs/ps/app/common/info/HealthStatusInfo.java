/*
 * A remote service's health as a CustomRestClient reports it: name, status, last time seen and any
 * error; toBuilder makes changed copies.
 */
package com.fs.ps.app.common.info;

import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder(toBuilder = true)
public class HealthStatusInfo {
    private String serviceName;
    private String status;
    private LocalDateTime lastSeenTime;
    private String error;
}
