package com.fs.ps.app.common.security;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Objects;

import javax.crypto.SecretKey;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Signs and reads the HMAC tokens of the application: the bearer token of the remote email service
 * and the key of each feedback request.
 */
@Component
public class JwtTokenUtils {

    private final SecretKey secretKey;

    public JwtTokenUtils(@Value("${jwt.secret}") String secret) {
        this.secretKey = Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A token for the subject that stays valid for the given seconds; null seconds give a token that never expires.
     */
    public String generateToken(Long validitySeconds, String subject) {
        return generateToken(subject, Objects.nonNull(validitySeconds) ? new Date(System.currentTimeMillis() + validitySeconds * 1000) : null);
    }

    /**
     * A token for the subject that expires at the given date; a null date gives one that never expires.
     */
    public String generateToken(String subject, Date expiration) {
        return Jwts.builder().subject(subject).issuedAt(new Date()).expiration(expiration).signWith(secretKey).compact();
    }

    public boolean isValidToken(String token) {
        return Objects.nonNull(getClaims(token));
    }

    /**
     * The subject of a valid token; null for a token that is expired, altered or not a token at all.
     */
    public String getSubject(String token) {
        Claims claims = getClaims(token);
        return Objects.nonNull(claims) ? claims.getSubject() : null;
    }

    private Claims getClaims(String token) {
        try {
            return Jwts.parser().verifyWith(secretKey).build().parseSignedClaims(token).getPayload();
        } catch (JwtException | IllegalArgumentException e) {
            return null;
        }
    }
}
