/*
 * Converts between the channel id stored in AppPrefs and a Channel constant. saveChannel writes
 * the id of the channel matched by the name "prime", and loadChannel reads the id back through
 * fromId. Both lookups fall back to Global when nothing matches.
 */
package com.alsato.boost.common;

import android.content.Context;

import com.welvelix.common.ThinkLog;

public final class ChannelHelper {

    private static final ThinkLog log = ThinkLog.forTag(ThinkLog.decrypt("24070E0A31021A240001102D081A0B0A1D"));

    public static void saveChannel(Context context) {
        // No constant's name equals "prime", even ignoring case, so fromName returns Global and
        // the stored id is 0.
        AppPrefs.setChannelId(context, Channel.fromName("prime").channelId);
    }

    public static Channel loadChannel(Context context) {
        int channelId = AppPrefs.getChannelId(context);
        return Channel.fromId(channelId);
    }

    public static Channel getPrimeChannel() {
        return Channel.fromName("prime");
    }

    public enum Channel {
        Global(0, "Global"),
        NineApps(1, "NineApps"),
        Baidu(2, "Baidu"),
        Qihu360(3, "Qihu360"),
        YingYongBao(4, "YingYongBao"),
        WanDouJia(5, "WanDouJia"),
        Huawei(6, "Huawei"),
        Xiaomi(7, "Xiaomi"),
        Samsung(8, "Samsung"),
        Meizu(9, "Meizu"),
        Oppo(10, "Oppo"),
        Aptoide(11, "Aptoide"),
        Mobogenie(12, "Mobogenie"),
        Onemobile(13, "Onemobile"),
        Vivo(14, "Vivo");

        public int channelId;
        public String channelName;

        Channel(int channelId, String channelName) {
            this.channelId = channelId;
            this.channelName = channelName;
        }

        /**
         * A linear scan of values(); an unknown id such as 99 yields Global, never null.
         */
        public static Channel fromId(int channelId) {
            for (Channel channel : values()) {
                if (channel.channelId == channelId) {
                    return channel;
                }
            }
            return Channel.Global;
        }

        /**
         * The comparison ignores case, and a null or unknown name matches nothing
         * (equalsIgnoreCase(null) is false), so it yields Global.
         */
        public static Channel fromName(String channelName) {
            for (Channel channel : values()) {
                if (channel.channelName.equalsIgnoreCase(channelName)) {
                    return channel;
                }
            }
            return Channel.Global;
        }
    }
}
