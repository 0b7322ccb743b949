/*
 * Converts between LocalDateTime, date strings, Dates and SQL Timestamps.
 */
package com.fs.ps.app.common.util;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Objects;

public class DateUtils {

    /**
     * Timestamp.valueOf keeps the wall-clock fields as given and reads them in the JVM's default
     * zone.
     */
    public static Timestamp toTimeStamp(LocalDateTime localDateTime) {
        return Objects.nonNull(localDateTime) ? Timestamp.valueOf(localDateTime) : null;
    }

    public static Timestamp getCurrentTimeStamp() {
        return new Timestamp(System.currentTimeMillis());
    }

    /**
     * A date such as "2026-03-01" (the form Salesforce gives) becomes the timestamp of that day's start.
     */
    public static Timestamp toDateToTimeStamp(String date) {
        // A whitespace-only string passes isNotEmpty, and LocalDate.parse then throws
        // DateTimeParseException.
        return StringUtils.isNotEmpty(date) ? Timestamp.valueOf(LocalDate.parse(date).atStartOfDay()) : null;
    }

    public static LocalDateTime toLocalDateTime(Date date) {
        // A null date throws NullPointerException; the instant is read in the JVM's default zone,
        // so the same Date gives different local times on hosts set to different zones.
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }
}
