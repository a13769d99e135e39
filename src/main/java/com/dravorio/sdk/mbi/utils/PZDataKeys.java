package com.dravorio.sdk.mbi.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Events the SDK sends by itself are tagged "core"; all others "custom".
 */
public class PZDataKeys {
    public static final Set<String> coreEvents = new HashSet<>(Arrays.asList(
            "launch_end", "session_start", "session_end", "focus_in", "focus_out",
            "login", "new_user", "payment_start", "payment", "complete_tutorial"));
}
