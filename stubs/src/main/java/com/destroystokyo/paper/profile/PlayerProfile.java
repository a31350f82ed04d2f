// Stand-in of the Paper API interface com.destroystokyo.paper.profile.PlayerProfile (only the members used here).
package com.destroystokyo.paper.profile;

import java.util.Set;
import java.util.UUID;

public interface PlayerProfile {
    String getName();

    String setName(String name);

    UUID getId();

    /** The profile's properties; a live, mutable set. */
    Set<ProfileProperty> getProperties();

    void setProperty(ProfileProperty property);

    boolean hasTextures();
}
