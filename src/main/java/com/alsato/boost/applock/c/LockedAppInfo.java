/*
 * Holds a package name plus values copied one-to-one from a BreakInReport. Each field takes a
 * report value under a different name: for example, the report's timestamp becomes updatedTime,
 * its photoPath becomes question, and its packageName becomes hint.
 */
package com.alsato.boost.applock.c;

import com.alsato.boost.applock.database.BreakInReportDao.BreakInReport;

public final class LockedAppInfo {

    public String packageName;
    public long createdTime;
    public long updatedTime;

    public int attempts;

    public String question;

    public boolean locked;

    public String hint;

    public String answerHash;

    public LockedAppInfo(String packageName, BreakInReport report) {
        this.createdTime = report.id;
        this.updatedTime = report.timestamp;
        this.question = report.photoPath;
        this.attempts = report.lockingType;
        this.answerHash = report.wrongAttemptCode;
        this.locked = report.isNew;
        this.hint = report.packageName;
        this.packageName = packageName;
    }
}
