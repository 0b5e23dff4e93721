package com.alsato.boost.common.taskresult.model;

/**
 * The title and result message a feature shows on its result screen.
 */
public final class TaskResultType {
    public final String title;
    public final String message;

    public TaskResultType(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
