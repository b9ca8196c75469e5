/*
 * Accessors for a named rate, its value held as a double.
 */
package io.realm;

public interface ExchangeRateRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    public double realmGet$rate();
    public void realmSet$rate(double value);
}
