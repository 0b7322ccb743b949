/*
 * Copies the fields that every project shares between a purchase order request, a project model
 * and a purchase order response, turning LocalDateTime into Timestamp on the way in and back on
 * the way out. Two helpers convert a set of team ids to the comma-separated string a model keeps,
 * and back again. Being abstract, the class is only used through subclasses.
 */
package com.fs.ps.app.application.services.mapper;

import com.fs.ps.app.application.services.request.project.PurchaseOrderRequest;
import com.fs.ps.app.application.services.response.project.PurchaseOrderResponse;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.common.util.StringUtils;
import com.fs.ps.app.domain.model.project.BaseProjectModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Maps the fields that every kind of project shares, and the team ids that projects store as one
 * comma-separated string.
 */
public abstract class BaseProjectMapper {

    /**
     * Writes into the given model and returns that same model; id, status, archived and deleted
     * are left untouched, and a null time stays null because DateUtils passes null through.
     */
    public BaseProjectModel mapBase(BaseProjectModel baseProjectModel, PurchaseOrderRequest request) {
        baseProjectModel.setName(request.getName());
        baseProjectModel.setSummary(request.getSummary());
        baseProjectModel.setPriority(request.getPriority());
        baseProjectModel.setComplexity(request.getComplexity());
        baseProjectModel.setEstStartTime(DateUtils.toTimeStamp(request.getEstStartTime()));
        baseProjectModel.setEstCompletionTime(DateUtils.toTimeStamp(request.getEstCompletionTime()));
        baseProjectModel.setUserTeamId(request.getUserTeamId());
        return baseProjectModel;
    }

    /**
     * Each timestamp is converted only when set, since calling toLocalDateTime on null would
     * throw; the response passed in comes back filled.
     */
    public PurchaseOrderResponse mapBase(PurchaseOrderResponse response, BaseProjectModel baseProjectModel) {
        response.setId(baseProjectModel.getId());
        response.setName(baseProjectModel.getName());
        response.setSummary(baseProjectModel.getSummary());
        response.setStatus(baseProjectModel.getStatus());
        response.setPriority(baseProjectModel.getPriority());
        response.setComplexity(baseProjectModel.getComplexity());
        response.setEstStartTime(Objects.nonNull(baseProjectModel.getEstStartTime()) ? baseProjectModel.getEstStartTime().toLocalDateTime() : null);
        response.setEstCompletionTime(Objects.nonNull(baseProjectModel.getEstCompletionTime()) ? baseProjectModel.getEstCompletionTime().toLocalDateTime() : null);
        response.setUserTeamId(baseProjectModel.getUserTeamId());
        return response;
    }

    /**
     * {3, 1} gives "3,1" in the set's order; a null or empty set gives null.
     */
    public String convertLongSetToCommaSeparatedString(Set<Long> ids) {
        // An empty set returns null rather than an empty string, so an empty set and a null set
        // store the same value.
        return CollectionUtils.isNotEmpty(ids) ? ids.stream().map(String::valueOf).collect(Collectors.joining(",")) : null;
    }

    /**
     * "3,1" gives {3, 1}; a null or blank string gives an empty set.
     */
    public Set<Long> convertCommaStringToLongSet(String ids) {
        // Blank also covers whitespace-only input; the empty set returned is immutable.
        if (StringUtils.isBlank(ids)) {
            return Collections.emptySet();
        }
        // Each part is trimmed, so "3, 1" also gives {3, 1}, and "1,1" collapses to {1}. A
        // trailing comma as in "3," is dropped by split, giving {3}, but an inner empty part as in
        // "3,,1" or any non-number makes Long.valueOf throw NumberFormatException.
        return Arrays.stream(ids.split(",")).map(String::trim).map(Long::valueOf).collect(Collectors.toSet());
    }
}
