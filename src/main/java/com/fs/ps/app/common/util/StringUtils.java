package com.fs.ps.app.common.util;

/**
 * The project's string helpers: commons-lang3's, under the project's own package.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
