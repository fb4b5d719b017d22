/*
 * Holds four tables, indexed by enum ordinal, that map each listed constant to a small case number
 * counted from 1. Constants not listed stay 0. The tables are filled once in the static
 * initializer, so the number for a constant does not depend on where it sits in its enum.
 */
package com.drabetec.doelsumbangberkah;

// Ordinal lookup tables used by switch statements over these enums
final class EnumSwitchMaps {
    static final int[] playOrderMap = new int[PlayOrder.values().length];
    static final int[] playlistStatusMap;
    static final int[] playBackStateMap;
    static final int[] repeatModeMap;
    static {
        // Each store has its own try, so a constant missing from the enum at run time raises
        // NoSuchFieldError, which is swallowed. That slot stays 0 and the remaining stores still
        // run.
        try {
            playOrderMap[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) { }

        try {
            playOrderMap[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) { }

        // Each array is sized from values().length, so every ordinal of its enum has a slot.
        playlistStatusMap = new int[PlaylistStatus.values().length];

        try {
            playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) { }

        try {
            playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) { }

        try {
            playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignore) { }

        playBackStateMap = new int[PlaybackState.values().length];

        try {
            // For example, playBackStateMap[PlaybackState.Playing.ordinal()] yields 3 whatever
            // Playing's position in the enum, and Paused yields 4.
            playBackStateMap[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) { }

        try {
            playBackStateMap[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) { }

        try {
            playBackStateMap[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignore) { }

        try {
            playBackStateMap[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignore) { }

        repeatModeMap = new int[RepeatMode.values().length];

        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) { }

        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) { }

        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignore) { }
    }
}
