package com.alsato.boost.common.taskresult.model;

import com.alsato.boost.common.taskresult.CardAction;

/**
 * Base of every card on the result screen. Cards are shown in ascending priority; a card with a
 * click action is clickable as a whole.
 */
public class TaskResultData {
    public int priority;
    public CardAction clickAction;
}
