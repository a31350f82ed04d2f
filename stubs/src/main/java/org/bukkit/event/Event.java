// Stand-in of the Bukkit API class org.bukkit.event.Event (no HandlerList: the stand-in server dispatches by reflection).
package org.bukkit.event;

public abstract class Event {
}
