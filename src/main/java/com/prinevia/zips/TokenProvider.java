package com.prinevia.zips;

/**
 * The licence tokens the app carries in its build. This build carries none, so no token is found
 * and the licence already set stays in force.
 */
public class TokenProvider {

    /**
     * Where a token comes from.
     */
    public enum TokenType {
        BUILT_IN
    }

    private static final TokenProvider instance = new TokenProvider();

    public static TokenProvider getInstance() {
        return instance;
    }

    /**
     * @return the token of that type, or null when the build holds none.
     */
    public String getToken(TokenType type) {
        return null;
    }
}
