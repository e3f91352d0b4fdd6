package com.evdelix.union.dl_base.interfaces;

public interface IAccountActionListener {
    /**
     * The player logged out from inside the channel's own UI.
     */
    void onAccountLogout();
}
