// Stand-in for Bukkit's AsyncPlayerPreLoginEvent: a login before the player is online.
package org.bukkit.event.player;

import com.destroystokyo.paper.profile.PlayerProfile;

public final class AsyncPlayerPreLoginEvent {

    /**
     * Only two results here; Bukkit's enum also has full, banned and whitelist kicks.
     */
    public enum Result { ALLOWED, KICK_OTHER }

    private final String name;
    private PlayerProfile profile;
    private Result result = Result.ALLOWED;

    public AsyncPlayerPreLoginEvent(String name, PlayerProfile profile) {
        this.name = name;
        this.profile = profile;
    }

    public String getName() {
        return name;
    }

    public PlayerProfile getPlayerProfile() {
        return profile;
    }

    public void setPlayerProfile(PlayerProfile profile) {
        this.profile = profile;
    }

    public Result getLoginResult() {
        return result;
    }

    public void setLoginResult(Result result) {
        this.result = result;
    }
}
