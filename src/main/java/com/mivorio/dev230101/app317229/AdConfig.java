/*
 * Names the single place a banner can go: the content.
 */
package com.mivorio.dev230101.app317229;

/**
 * Where a banner is placed.
 */
public final class AdConfig {

    public enum Placement {
        CONTENT
    }

    private AdConfig() {
    }
}
