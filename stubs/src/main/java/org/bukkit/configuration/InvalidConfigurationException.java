// Stand-in of the Paper/Bukkit API type org.bukkit.configuration.InvalidConfigurationException for this project's stubs.
package org.bukkit.configuration;

/** Thrown when configuration text cannot be parsed. */
public class InvalidConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidConfigurationException() {
    }

    public InvalidConfigurationException(String msg) {
        super(msg);
    }

    public InvalidConfigurationException(Throwable cause) {
        super(cause);
    }

    public InvalidConfigurationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
