/*
 * Declares paired realmGet$ and realmSet$ accessors for one cryptocurrency market record, covering
 * identity, price, volume, supply and percentage-change fields, with every field typed as String.
 */
package io.realm;

public interface CurrencyRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$symbol();
    public void realmSet$symbol(String value);
    /**
     * Rank and the price, volume and supply values below are Strings, so numeric ordering or
     * arithmetic needs parsing first; as text, "10" sorts before "9".
     */
    public String realmGet$rank();
    public void realmSet$rank(String value);
    public String realmGet$priceUsd();
    public void realmSet$priceUsd(String value);
    public String realmGet$priceBtc();
    public void realmSet$priceBtc(String value);
    public String realmGet$dayVolumeUsd();
    public void realmSet$dayVolumeUsd(String value);
    public String realmGet$marketCapUsd();
    public void realmSet$marketCapUsd(String value);
    public String realmGet$availableSupply();
    public void realmSet$availableSupply(String value);
    public String realmGet$totalSupply();
    public void realmSet$totalSupply(String value);
    public String realmGet$percentChangeHour();
    public void realmSet$percentChangeHour(String value);
    public String realmGet$percentChangeDay();
    public void realmSet$percentChangeDay(String value);
    public String realmGet$percentChangeWeek();
    public void realmSet$percentChangeWeek(String value);
    /**
     * The update time is a String too, so no time type or format is enforced here.
     */
    public String realmGet$lastUpdated();
    public void realmSet$lastUpdated(String value);
}
