/*
 * Describes one suggestion card: icon, title, message, button text and action, with an optional
 * progress bar and app list. Text and background colors default to opaque black and opaque white.
 */
package com.alsato.boost.common.taskresult.model;

import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.common.taskresult.CardAction;

import java.util.List;

public final class ResultCardItem extends TaskResultData {
    public int iconRes;
    public int progressColor;
    public CharSequence title;
    public CharSequence message;
    public List<PackageItem> apps;
    public String buttonText;
    public CardAction action;

    public boolean showProgress;
    public int progress;
    public int trackColor;
    public boolean showMore;
    public int textColor = 0xff000000;    // 文本颜色
    public int backgroundColor = 0xffffffff;
}
