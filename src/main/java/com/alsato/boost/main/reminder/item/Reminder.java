/*
 * Contract RemindManager uses to check, post and cancel one reminder type.
 */
package com.alsato.boost.main.reminder.item;

/**
 * 通知提醒接口
 */
public interface Reminder {
    void setLastRemindTime(long lastRemindTime);

    boolean canRemind();

    boolean remind();

    void dismiss();
}
