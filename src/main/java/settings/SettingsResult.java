/*
 * Builds the settings reply through MapFactory, so its keys iterate as opened, vendor, target,
 * with opened boxed to Boolean.
 */
package settings;

import collections.MapFactory;
import core.ValuePair;

import java.util.Map;

public abstract class SettingsResult {

    // The reply to a settings request: whether a screen opened, for which vendor, and which screen.
    public static Map<String, Object> create(boolean opened, String vendor, String target) {
        return MapFactory.mapOf(
                new ValuePair("opened", opened),
                new ValuePair("vendor", vendor),
                new ValuePair("target", target));
    }
}
