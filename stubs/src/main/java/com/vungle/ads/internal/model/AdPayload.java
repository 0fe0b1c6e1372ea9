package com.vungle.ads.internal.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Vungle ad payload: its ad unit and MRAID arguments.
 */
public class AdPayload {
    final AdUnit adUnit;
    final Map<String, String> mraidArgs;

    public AdPayload(AdUnit adUnit, Map<String, String> mraidArgs) {
        this.adUnit = adUnit;
        this.mraidArgs = mraidArgs;
    }

    public AdUnit adUnit() {
        return adUnit;
    }

    public Map<String, String> getMRAIDArgsInMap() {
        return mraidArgs == null ? new HashMap<>() : mraidArgs;
    }

    public static class AdUnit {
        final String id;
        final String callToActionUrl;
        final TemplateSettings templateSettings;
        final Map<String, List<String>> tpat;

        public AdUnit(String id, String callToActionUrl, TemplateSettings templateSettings, Map<String, List<String>> tpat) {
            this.id = id;
            this.callToActionUrl = callToActionUrl;
            this.templateSettings = templateSettings;
            this.tpat = tpat;
        }

        public String getId() {
            return id;
        }

        public String getCallToActionUrl() {
            return callToActionUrl;
        }

        public TemplateSettings getTemplateSettings() {
            return templateSettings;
        }

        public Map<String, List<String>> getTpat() {
            return tpat;
        }
    }

    public static class TemplateSettings {
        final Map<String, String> normalReplacements;
        final Map<String, CacheableReplacement> cacheableReplacements;

        public TemplateSettings(Map<String, String> normalReplacements, Map<String, CacheableReplacement> cacheableReplacements) {
            this.normalReplacements = normalReplacements;
            this.cacheableReplacements = cacheableReplacements;
        }

        public Map<String, String> getNormalReplacements() {
            return normalReplacements;
        }

        public Map<String, CacheableReplacement> getCacheableReplacements() {
            return cacheableReplacements;
        }
    }

    public static class CacheableReplacement {
        final String url;

        public CacheableReplacement(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
