package com.garbenia.protocolo.pmpr.emulator.rmi.clients.game;

public class Constants {
    public static final int DATA_SIZE = 2572;
    public static boolean DISABLE_MULTIPLAYER_MODE = false;
    /**
     * A relative file URL, resolved against the process working directory (the project root, where
     * the README starts the programs).
     */
    public static String FILE_POLICY_PATH = "file:./src/main/java/com/garbenia/protocolo/pmpr/emulator/rmi/sessao/imp/java.policy";
    public static int DYNAMIC_CONFIG_DATA_SIZE = 4732;
    /**
     * Package-private and not final, so same-package code can change them at runtime.
     */
    static int
            BRICKS_WALL_ROW_NUM = 15,
            BRICKS_WALL_COL_NUM = 1;
}
