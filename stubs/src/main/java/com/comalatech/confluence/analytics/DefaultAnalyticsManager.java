// Stand-in for the analytics library's DefaultAnalyticsManager: stats of a plug-in kept in Bandana, signed with the server id.
package com.comalatech.confluence.analytics;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.core.ConfluenceSidManager;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.status.service.SystemInformationService;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.upm.api.license.PluginLicenseManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DefaultAnalyticsManager implements AnalyticsManager {
    private static final Logger log = LoggerFactory.getLogger(DefaultAnalyticsManager.class);

    protected static final String BANDANA_STATS_KEY = "analytics.stats";
    private static final String ENABLED_KEY = "enabled";
    private static final String ACK_KEY = "ack";

    protected final BandanaManager bandanaManager;
    protected final ConfluenceSidManager confluenceSidManager;
    protected final SystemInformationService systemInformationService;
    protected final PluginAccessor pluginAccessor;
    protected final PluginLicenseManager pluginLicenseManager;
    protected final SearchManager searchManager;

    protected DefaultAnalyticsManager(BandanaManager bandanaManager, ConfluenceSidManager confluenceSidManager,
                                      SystemInformationService systemInformationService, PluginAccessor pluginAccessor,
                                      PluginLicenseManager pluginLicenseManager, SearchManager searchManager) {
        this.bandanaManager = bandanaManager;
        this.confluenceSidManager = confluenceSidManager;
        this.systemInformationService = systemInformationService;
        this.pluginAccessor = pluginAccessor;
        this.pluginLicenseManager = pluginLicenseManager;
        this.searchManager = searchManager;
    }

    protected ConfluenceBandanaContext getBandanaContext() {
        return new ConfluenceBandanaContext((Space) null);
    }

    protected StatField[] getStatFields() {
        return Stream.concat(Arrays.stream(getDefaultStatFields()), Arrays.stream(getExtendedStatFields())).toArray(StatField[]::new);
    }

    protected StatField[] getDefaultStatFields() {
        return new StatField[] {
                new StatField("timestamp", () -> new Date().getTime()),
                new StatField("app", () -> getFriendApps().getOrDefault(pluginLicenseManager.getPluginKey(), "---")),
                new StatField("version", () -> {
                    Plugin plugin = pluginAccessor.getPlugin(pluginLicenseManager.getPluginKey());
                    return plugin != null ? plugin.getPluginInformation().getVersion() : "---";
                })
        };
    }

    /** Stats a plug-in adds to the default ones; none here. */
    protected StatField[] getExtendedStatFields() {
        return new StatField[0];
    }

    /** The installed plug-ins that report stats: plug-in key -> name. */
    protected Map<String, String> getFriendApps() {
        Map<String, String> apps = new HashMap<>();
        for (Plugin plugin : pluginAccessor.getPlugins()) {
            apps.put(plugin.getKey(), plugin.getName());
        }
        return apps;
    }

    /** HMAC-SHA256 of token keyed by the server id, as lower-case hex. */
    protected String encrypt(String token) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(confluenceSidManager.getSid().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(token.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot sign analytics token", e);
        }
    }

    @Override
    public String getPrefix() {
        return pluginLicenseManager.getPluginKey() + ".";
    }

    @Override
    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    @Override
    public boolean isDevMode() {
        return systemInformationService.getConfluenceInfo().isDevMode();
    }

    /** On unless an administrator switched the stats off. */
    @Override
    public boolean isEnabled() {
        return !Boolean.FALSE.equals(getAnalyticsEntry(ENABLED_KEY));
    }

    @Override
    public void setEnabled(boolean enabled) {
        setAnalyticsEntry(ENABLED_KEY, enabled);
    }

    @Override
    public void resolveAnalytics() {
        if (!isEnabled()) {
            return;
        }
        Map<String, Object> values = new HashMap<>();
        for (StatField field : getStatFields()) {
            values.put(field.getName(), field.getProcessor().execute());
        }
        bandanaManager.setValue(getBandanaContext(), BANDANA_STATS_KEY, values);
    }

    @Override
    public boolean hasStats() {
        return bandanaManager.getValue(getBandanaContext(), BANDANA_STATS_KEY) != null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> popStats() {
        Object stats = bandanaManager.getValue(getBandanaContext(), BANDANA_STATS_KEY);
        return stats != null ? new HashMap<>((Map<String, Object>) stats) : new HashMap<>();
    }

    @Override
    public void ackStats() {
        bandanaManager.removeValue(getBandanaContext(), BANDANA_STATS_KEY);
        setTimestampAnalyticsEntry(ACK_KEY);
    }

    @Override
    public int countPagesWithMacro(String name) {
        return searchManager.countContentWithMacro(name);
    }

    @Override
    public boolean showDisableAnalyticsToggleButton() {
        return true;
    }

    /** When the entry was last stamped (ms since 1970), 0 if never. */
    @Override
    public long getTimestampAnalyticsEntry(String bandanaKey) {
        Object time = getAnalyticsEntry(bandanaKey);
        return time instanceof Long ? (Long) time : 0L;
    }

    @Override
    public void setTimestampAnalyticsEntry(String bandanaKey) {
        setAnalyticsEntry(bandanaKey, System.currentTimeMillis());
    }

    @Override
    public void setAnalyticsEntry(String key, Object value) {
        bandanaManager.setValue(getBandanaContext(), getPrefix() + key, value);
    }

    @Override
    public Object getAnalyticsEntry(String key) {
        return bandanaManager.getValue(getBandanaContext(), getPrefix() + key);
    }
}
