/*
 * Changes a live player's profile name and skin textures through reflection, so the plugin still
 * loads where the profile methods are absent. The constructor finds the profile getter and setter
 * on Player, then uses the getter's return type as the profile class for the name, properties and
 * property lookups; a failed lookup leaves its field null. Both apply methods read the profile,
 * edit it and write it back through the setter, returning false instead of throwing when a method
 * is missing or a call fails.
 */
package pl.zalrora.unstablesmp.compat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class ProfileCompatibility {
    private final Plugin plugin;
    private final Method getPlayerProfile;
    private final Method setPlayerProfile;
    private final Method setProfileName;
    private final Method getProfileProperties;
    private final Method setProfileProperty;
    private final Constructor<?> profilePropertyConstructor;
    /**
     * Set on the first skin fallback so the warning is logged at most once per instance.
     */
    private boolean warnedSkinFallback;

    public ProfileCompatibility(Plugin plugin) {
        this.plugin = plugin;
        getPlayerProfile = findMethod(Player.class, "getPlayerProfile");
        // A null getter gives a null return type, and findMethod then returns null, so every later
        // profile lookup also ends up null.
        setPlayerProfile = findMethod(Player.class, "setPlayerProfile", getReturnType(getPlayerProfile));
        setProfileName = findMethod(getReturnType(getPlayerProfile), "setName", String.class);
        getProfileProperties = findMethod(getReturnType(getPlayerProfile), "getProperties");

        // If this class is absent, the constructor and setProperty lookups below both get a null
        // owner and return null, which disables skins while name changes can still work.
        Class<?> propertyClass = findClass("com.destroystokyo.paper.profile.ProfileProperty");
        profilePropertyConstructor = findConstructor(propertyClass, String.class, String.class, String.class);
        setProfileProperty = findMethod(getReturnType(getPlayerProfile), "setProperty", propertyClass);
    }

    public boolean applyProfileName(Player player, String name) {
        // Name changes need only these three methods, so they can succeed where skin support is
        // missing.
        if (getPlayerProfile == null || setPlayerProfile == null || setProfileName == null) return false;
        try {
            Object profile = getPlayerProfile.invoke(player);
            setProfileName.invoke(profile, name);
            setPlayerProfile.invoke(player, profile);
            return true;
        } catch (ReflectiveOperationException | RuntimeException ex) {
            // Logged at FINE, so it stays hidden at default log levels and the caller only sees
            // false.
            plugin.getLogger().log(Level.FINE, "Profile name could not be changed; display nick will still be applied", ex);
            return false;
        }
    }

    public boolean applySkin(Player player, String texture, String signature) {
        if (getPlayerProfile == null || setPlayerProfile == null || getProfileProperties == null || setProfileProperty == null || profilePropertyConstructor == null) {
            warnSkinFallback();
            return false;
        }
        try {
            Object profile = getPlayerProfile.invoke(player);
            Object properties = getProfileProperties.invoke(profile);
            if (properties instanceof Collection<?> collection) {
                // Existing textures entries are dropped first; a property whose name cannot be
                // read yields null and is kept, and a non-Collection result skips the removal.
                collection.removeIf(property -> "textures".equals(readPropertyName(property)));
            }
            // With a null texture or signature no property is added, so the call only strips
            // existing textures.
            if (texture != null && signature != null) {
                setProfileProperty.invoke(profile, profilePropertyConstructor.newInstance("textures", texture, signature));
            }
            setPlayerProfile.invoke(player, profile);
            return true;
        } catch (ReflectiveOperationException | RuntimeException ex) {
            plugin.getLogger().log(Level.FINE, "Profile skin could not be changed on this server", ex);
            warnSkinFallback();
            return false;
        }
    }

    private void warnSkinFallback() {
        if (warnedSkinFallback) return;
        warnedSkinFallback = true;
        plugin.getLogger().warning("This server does not expose Paper-compatible profile texture APIs; skin data will be saved, but live skin changes are unavailable.");
    }

    private static String readPropertyName(Object property) {
        try {
            // Looked up on each property's runtime class, so any public getName returning a String
            // is accepted.
            Method getName = property.getClass().getMethod("getName");
            Object name = getName.invoke(property);
            return name instanceof String value ? value : null;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    private static Class<?> findClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ignored) {
            return null;
        }
    }

    private static Method findMethod(Class<?> owner, String name, Class<?>... parameterTypes) {
        if (owner == null) return null;
        try {
            // getMethod finds only public methods, inherited ones included.
            return owner.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    private static Constructor<?> findConstructor(Class<?> owner, Class<?>... parameterTypes) {
        if (owner == null) return null;
        try {
            return owner.getConstructor(parameterTypes);
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    private static Class<?> getReturnType(Method method) {
        return method == null ? null : method.getReturnType();
    }
}
