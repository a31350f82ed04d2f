// Stand-in server/console for this project's tests and console: a player profile (id, name, properties).
package standin;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

final class StandinProfile implements PlayerProfile {
    private final UUID id;
    private String name;
    private final Set<ProfileProperty> properties;

    StandinProfile(UUID id, String name, Set<ProfileProperty> properties) {
        this.id = id;
        this.name = name;
        this.properties = new LinkedHashSet<>(properties);
    }

    static StandinProfile copyOf(PlayerProfile profile) {
        return new StandinProfile(profile.getId(), profile.getName(), profile.getProperties());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String setName(String name) {
        String old = this.name;
        this.name = name;
        return old;
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public Set<ProfileProperty> getProperties() {
        return properties;
    }

    @Override
    public void setProperty(ProfileProperty property) {
        properties.removeIf(existing -> existing.getName().equals(property.getName()));
        properties.add(property);
    }

    @Override
    public boolean hasTextures() {
        return properties.stream().anyMatch(property -> property.getName().equals("textures"));
    }
}
