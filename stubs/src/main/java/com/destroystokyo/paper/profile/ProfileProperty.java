// Stand-in of the Paper API class com.destroystokyo.paper.profile.ProfileProperty.
package com.destroystokyo.paper.profile;

import java.util.Objects;

/**
 * Unlike Paper's ProfileProperty, this stub has no equals or hashCode.
 */
public final class ProfileProperty {
    private final String name;
    private final String value;
    private final String signature;

    public ProfileProperty(String name, String value, String signature) {
        this.name = Objects.requireNonNull(name, "ProfileProperty name can not be null");
        this.value = Objects.requireNonNull(value, "ProfileProperty value can not be null");
        this.signature = signature;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getSignature() {
        return signature;
    }
}
