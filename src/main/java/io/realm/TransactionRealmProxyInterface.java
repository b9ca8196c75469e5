/*
 * Accessors for a purchase record that links a bought Currency to the FiatCurrency spent on it,
 * with float amounts and a long id.
 */
package io.realm;

import com.jalnero.wallet.data.fiat.FiatCurrency;
import com.jalnero.wallet.data.http.coinmarketcap.Currency;

public interface TransactionRealmProxyInterface {
    public Currency realmGet$currencyBought();
    public void realmSet$currencyBought(Currency value);
    public FiatCurrency realmGet$spentCurrency();
    public void realmSet$spentCurrency(FiatCurrency value);
    /**
     * The spent amount and the quantity are floats, so large or very precise values lose accuracy.
     */
    public float realmGet$spentAmount();
    public void realmSet$spentAmount(float value);
    public float realmGet$quantity();
    public void realmSet$quantity(float value);
    public long realmGet$id();
    public void realmSet$id(long value);
}
