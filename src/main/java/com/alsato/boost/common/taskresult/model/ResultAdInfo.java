/*
 * Carries the ad text that ResultFragment.newInstance puts into its arguments.
 */
package com.alsato.boost.common.taskresult.model;

public final class ResultAdInfo {
    public String text;

    public ResultAdInfo(String text) {
        this.text = text;
    }
}
