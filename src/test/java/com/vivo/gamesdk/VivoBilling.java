package com.vivo.gamesdk;

/** Test code only: sets the vivo billing stand-in to answer paid. */
public class VivoBilling {
    public static void setPaid(boolean paid) {
        VivoGameSdk.paid = paid;
    }
}
