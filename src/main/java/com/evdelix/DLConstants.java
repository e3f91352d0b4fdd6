package com.evdelix;

public class DLConstants {

    /**
     * update_level of the union update reply: OFF offers nothing, NEW_VERSION may be ignored (the
     * ignored version_code is kept as TMP_LOCAL_VERSION), FORCE cannot be dismissed.
     */
    public enum UpdateLevel {
        OFF(0), NEW_VERSION(1), FORCE(2);

        public final int value;

        UpdateLevel(int value) {
            this.value = value;
        }
    }
}
