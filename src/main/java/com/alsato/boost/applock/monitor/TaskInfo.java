/*
 * Plain holder for one foreground sample; its constructors are package-private, so only the
 * monitor package builds it, and the two-argument form leaves topClassName null.
 */
package com.alsato.boost.applock.monitor;

public final class TaskInfo {

    public String topPackageName;
    public String basePackageName;
    public String topClassName;

    TaskInfo(String topPackageName, String basePackageName) {
        this(topPackageName, basePackageName, null);
    }

    TaskInfo(String topPackageName, String basePackageName, String className) {
        this.topPackageName = topPackageName;
        this.basePackageName = basePackageName;
        this.topClassName = className;
    }

}
