/*
 * Fetches a joining player's signed skin from the Mojang web APIs and puts it on their profile
 * before login. The pre-login handler calls lookup, which checks a per-name cache and otherwise
 * asks fetchUuid for the account id and fetchTextures for the signed textures property, both
 * through get. Successes and confirmed misses are cached with separate lifetimes; network,
 * rate-limit and parse failures are not cached. onEnable must run first, since it builds the
 * shared HttpClient that every request uses.
 */
package com.dallafen.skins;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * ILSSkins
 *
 * Mojang の API を 2 段で引いてスキンを取得する:
 *   1) api.mojang.com/users/profiles/minecraft/{name}           名前→UUID（無ければ初期スキンで通す）
 *   2) sessionserver.mojang.com/.../profile/{uuid}?unsigned=false  UUID→署名付きtextures
 * 取れた properties をログイン前の PlayerProfile に設定する。
 *
 * UUID は書き換えない: 設定後に UUID が変わった場合は適用を中止する。
 */
public final class ILSSkins extends JavaPlugin implements Listener {

    /** HTTP の接続・リクエストのタイムアウト。 */
    private static final Duration TIMEOUT = Duration.ofSeconds(4);

    /** 正の結果 (textures あり) のキャッシュ期間。 */
    private static final long CACHE_TTL_MS = 30L * 60L * 1000L;       // 30分
    /** 負の結果 (UUID 解決不可 / textures なし) のキャッシュ期間。 */
    private static final long NEGATIVE_TTL_MS = 10L * 60L * 1000L;   // 10分

    /**
     * Either base URL can be replaced with a JVM system property. The name or UUID is appended to
     * it directly, so an override must end with the path separator the request needs.
     */
    private static final String API_UUID    = System.getProperty("ilsskins.uuidApi", "https://api.mojang.com/users/profiles/minecraft/");
    private static final String API_PROFILE = System.getProperty("ilsskins.profileApi", "https://sessionserver.mojang.com/session/minecraft/profile/");

    /**
     * Keyed by lowercased name and shared by concurrent pre-login threads, hence the concurrent
     * map. Two simultaneous misses for one name both fetch, and the later put wins.
     */
    private final Map<String, Cached> cache = new ConcurrentHashMap<>();
    private HttpClient http;

    @Override
    public void onEnable() {
        // Built before registerEvents below, so no handler can run while this field is still null.
        http = HttpClient.newBuilder()
                .connectTimeout(TIMEOUT)
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build();
        getServer().getPluginManager().registerEvents(this, this);
        getLogger().info("ILSSkins 有効：オフラインでも本人のスキンを出します（UUIDは変更しません）");
    }

    /**
     * ログイン前に PlayerProfile の properties を textures で差し替える。
     * 差し替えで UUID が変わった場合は適用しない。
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        // Logins already denied elsewhere are skipped, so no HTTP call is made for them.
        if (event.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) return;
        final String name = event.getName();
        if (name == null || name.isEmpty()) return;

        try {
            final Collection<ProfileProperty> props = lookup(name);
            // Null covers unknown names, profiles without textures and failed lookups. In each
            // case the profile is left untouched and the player joins with the default skin.
            if (props == null || props.isEmpty()) return;

            final PlayerProfile profile = event.getPlayerProfile();
            // The id is read before and after setProperties so that a profile whose id changed is
            // not handed back to the event.
            final UUID before = profile.getId();
            profile.setProperties(props);
            final UUID after = profile.getId();

            // A null starting id skips this check, so the skin is applied whatever the later id
            // is.
            if (before != null && !before.equals(after)) {
                getLogger().warning("UUID が変わったのでスキンの適用を中止しました（持ち物が初期化されるのを防ぐため）: " + name);
                return;
            }
            event.setPlayerProfile(profile);
            getLogger().info("スキンを貼りました: " + name);
        } catch (Throwable t) {
            // 失敗してもログインは止めない（初期スキンで入る）
            getLogger().warning("スキンを適用できませんでした（" + name + "）: "
                    + t.getClass().getSimpleName() + " " + t.getMessage());
        }
    }

    /** name → textures properties。null=未解決/未保持/取得失敗。TTL付きキャッシュ。 */
    private Collection<ProfileProperty> lookup(String name) {
        // Lowercasing makes the cache case-insensitive: "Alex" and "alex" share one entry, though
        // the request still sends the name as typed.
        final String key = name.toLowerCase(Locale.ROOT);
        final long now = System.currentTimeMillis();
        final Cached hit = cache.get(key);
        // A live negative entry returns null here, so a missing name is not requested again for
        // ten minutes.
        if (hit != null && !hit.expired(now)) return hit.textures;

        Collection<ProfileProperty> result = null;
        try {
            final String uuid = fetchUuid(name);
            if (uuid == null) {
                // Mojang に該当する名前が無い
                getLogger().info("Mojang にこの名前の人が居ませんでした（買っていない方など）＝初期スキンで入ります: " + name);
            } else {
                result = fetchTextures(uuid);
                // UUID は解決できたが textures プロパティが返らない
                if (result == null) getLogger().info("スキンが登録されていませんでした＝初期スキンで入ります: " + name);
            }
            // 結果が null かどうかで TTL が切り替わる
            cache.put(key, new Cached(result, now));
        } catch (Exception e) {
            // Reached by timeouts, by the 429 and 5xx statuses that get throws, and by malformed
            // JSON. Nothing is cached, so result stays null and the next login retries.
            getLogger().info("Mojang に問い合わせできませんでした（"
                    + e.getClass().getSimpleName() + "）＝初期スキンで入ります: " + name);
            // 取得失敗はキャッシュしない＝次の入場で再試行
        }
        return result;
    }

    private String fetchUuid(String name) throws Exception {
        final HttpResponse<String> res = get(API_UUID + URLEncoder.encode(name, StandardCharsets.UTF_8));
        // Any other non-200 status, such as 204 or 404, counts as no such name and is cached as
        // negative.
        if (res.statusCode() != 200) return null; // 200 以外 = 該当なし
        // A 200 body that is not a JSON object throws here and lands in lookup's catch.
        final JsonObject obj = JsonParser.parseString(res.body()).getAsJsonObject();
        final JsonElement id = obj.get("id");
        return (id == null || id.isJsonNull()) ? null : id.getAsString();
    }

    private Collection<ProfileProperty> fetchTextures(String uuidRaw) throws Exception {
        // unsigned=false asks the session server to include each property's signature.
        final HttpResponse<String> res = get(API_PROFILE + uuidRaw + "?unsigned=false");
        if (res.statusCode() != 200) return null;
        final JsonObject obj = JsonParser.parseString(res.body()).getAsJsonObject();
        final JsonArray properties = obj.getAsJsonArray("properties");
        if (properties == null) return null;
        for (JsonElement el : properties) {
            final JsonObject p = el.getAsJsonObject();
            // Only the property named textures is used and others are skipped. An entry without a
            // name field throws a NullPointerException, which lookup catches.
            if (!"textures".equals(p.get("name").getAsString())) continue;
            final String value = p.get("value").getAsString();
            final JsonElement sig = p.get("signature");
            // When the signature is absent or JSON null, null is passed as the signature.
            return List.of(new ProfileProperty("textures", value,
                    (sig == null || sig.isJsonNull()) ? null : sig.getAsString()));
        }
        // A properties array with no textures entry gives null, which lookup caches as a negative
        // result.
        return null;
    }

    private HttpResponse<String> get(String url) throws Exception {
        final HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                .timeout(TIMEOUT)
                .header("User-Agent", "ILSSkins/1.0 (+ExampleDev)")
                .GET().build();
        // Every status except 429 and 5xx is returned to the caller, which decides what it means.
        final HttpResponse<String> res = http.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        // A rate limit or server error throws, so it is not cached.
        if (res.statusCode() == 429 || res.statusCode() >= 500) throw new IOException("HTTP " + res.statusCode());
        return res;
    }

    /**
     * name → textures のキャッシュ行。
     * {@code textures == null} は負の結果。負の結果は
     * {@link #NEGATIVE_TTL_MS}（10分）、正の結果は
     * {@link #CACHE_TTL_MS}（30分）で失効する。
     */
    private static final class Cached {
        final Collection<ProfileProperty> textures; // null = 負の結果
        final long at;

        Cached(Collection<ProfileProperty> textures, long at) {
            this.textures = textures;
            this.at = at;
        }

        /** 有効 TTL を負/正で切り替えて判定する。 */
        boolean expired(long now) {
            // Example: a negative entry stored at 0 is still valid at 600000 ms, because 600000 is
            // not greater than 600000, and it expires from 600001. A positive entry stays valid
            // until 1800000.
            final long ttl = (textures == null) ? NEGATIVE_TTL_MS : CACHE_TTL_MS;
            return now - at > ttl;
        }
    }
}
