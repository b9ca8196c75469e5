/*
 * Accessors for a fiat currency's name, its symbol and its double exchange rate against USD.
 */
package io.realm;

public interface FiatCurrencyRealmProxyInterface {
    public String realmGet$name();
    public String realmGet$symbol();
    public double realmGet$usdExchangeRate();
    public void realmSet$name(String value);
    public void realmSet$symbol(String value);
    public void realmSet$usdExchangeRate(double value);
}
