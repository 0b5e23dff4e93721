package com.alsato.boost.common.taskresult.model;

import com.alsato.boost.common.taskresult.CardAction;

import java.util.List;

/**
 * A card promoting the maker's other apps: a title, a button action and one row per app.
 */
public final class CrossPromotionCardData extends TaskResultData {
    public String title;
    public CardAction action;
    public List<CrossPromotionAppInfo> apps;

    public static final class CrossPromotionAppInfo {
        public String packageName;
        public String appName;
        public String iconUrl;
        /**
         * A market URL to open through the redirect screen; empty to open the market by package
         * name.
         */
        public String originalUrl;
    }
}
