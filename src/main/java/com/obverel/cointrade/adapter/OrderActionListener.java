package com.obverel.cointrade.adapter;

/**
 * Called with an action code, whose meaning each caller sets, and the row position.
 */
public interface OrderActionListener {
    void onOrderAction(int actionType, int pos);
}
