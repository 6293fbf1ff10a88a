// Stand-in for Paper's PlayerProfile: a player's UUID and profile properties.
package com.destroystokyo.paper.profile;

import java.util.*;

public final class PlayerProfile {

    private final UUID id;
    private final List<ProfileProperty> properties = new ArrayList<>();

    public PlayerProfile(UUID id) {
        this.id = id;
    }

    public UUID getId() {
        return id;
    }

    public List<ProfileProperty> getProperties() {
        return properties;
    }

    /**
     * Appends and keeps same-named properties, unlike Paper, which replaces them.
     */
    public void setProperties(Collection<ProfileProperty> properties) {
        this.properties.addAll(properties);
    }
}
