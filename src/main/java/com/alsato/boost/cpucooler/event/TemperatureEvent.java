/*
 * Carries one temperature reading that the presenter receives over EventBus.
 */
package com.alsato.boost.cpucooler.event;

public class TemperatureEvent {
    public float temperature;

    public TemperatureEvent(float temperature) {
        this.temperature = temperature;
    }
}
