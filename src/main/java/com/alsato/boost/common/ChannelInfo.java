package com.alsato.boost.common;

/**
 * The distribution channel this build is published on.
 */
public final class ChannelInfo {

    public static final String CHANNEL_ID = String.valueOf(ChannelHelper.getPrimeChannel().channelId);

    private ChannelInfo() {
    }
}
