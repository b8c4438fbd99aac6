package com.obverel.cointrade.adapter;

/**
 * Called with an action code (10 to 13 below) and the row position.
 */
public interface OrderActionListener {
    void onOrderAction(int actionType, int pos);
}
