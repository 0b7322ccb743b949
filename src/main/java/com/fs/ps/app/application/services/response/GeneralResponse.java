/*
 * A success flag, built through its builder, for operations that return no data.
 */
package com.fs.ps.app.application.services.response;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@Builder
public class GeneralResponse {
    private boolean success;
}
