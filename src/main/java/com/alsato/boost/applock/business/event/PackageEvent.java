package com.alsato.boost.applock.business.event;

/**
 * EventBus events for type: application package.
 */
public class PackageEvent {

    /**
     * Package the event concerns; posted with that package's name after unlocking.
     */
    public String packageName;

    public PackageEvent(String packageName) {
        this.packageName = packageName;
    }
}
