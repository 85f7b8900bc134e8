/*
 * Maps ad types to the format names that the settings list, and answers from the settings' two
 * format lists. One list is general and one is for mobile connections. The random pick builds a
 * fresh list of enabled types on each call.
 */
package com.zaldenia.playads.util;

import com.zaldenia.playads.api.PlayAdsType;
import com.zaldenia.playads.http.Contract.Format.Ad;
import com.zaldenia.playads.model.settings.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Reads which ad types the settings enable, by their format names.
 */
public class SettingsUtil {

    /**
     * Shared by all instances, so picks made from different SettingsUtil objects draw from one
     * sequence.
     */
    private static final Random RANDOM = new Random();

    private final Settings settings;

    public SettingsUtil(Settings settings) {
        this.settings = settings;
    }

    public boolean isTypeEnabled(PlayAdsType type) {
        // Checks only the general formats list; the mobile list is never consulted here.
        return settings.formats.contains(fromType(type));
    }

    /**
     * A type picked at random among those enabled for the connection, or null when none is.
     */
    public PlayAdsType getNextRandomType(boolean mobile) {
        // For example, if formatsMobile holds only the light-weight name, a mobile pick can return
        // only LIGHT_WEIGHT, even when the general list enables more types.
        List<String> formats = mobile ? settings.formatsMobile : settings.formats;
        List<PlayAdsType> enabled = new ArrayList<PlayAdsType>();
        for (PlayAdsType type : PlayAdsType.values()) {
            // Walks the types in enum order, so the candidate list keeps that order and each type
            // appears at most once.
            if (formats.contains(fromType(type))) {
                enabled.add(type);
            }
        }
        // Uniform over the enabled types: with three enabled, nextInt(3) picks each with a
        // one-in-three chance; an empty list gives null instead of calling nextInt(0), which would
        // throw.
        return enabled.isEmpty() ? null : enabled.get(RANDOM.nextInt(enabled.size()));
    }

    /**
     * The ad format name of a type.
     */
    public static String fromType(PlayAdsType type) {
        // Each type maps to one constant name; any type without a case here throws, so a type
        // added to the enum must get a case before it can be enabled or picked.
        switch (type) {
            case COVER_FLOW:
                return Ad.COVER_FLOW;
            case GAME_LIST:
                return Ad.GAMES_LIST;
            case GIFT_SCREEN:
                return Ad.GIFT_SCREEN;
            case SCRATCH_SCREEN:
                return Ad.DIRECT_SCRATCH;
            case SLOT_MACHINE:
                return Ad.SLOT_MACHINE;
            case MEMORY_GAME:
                return Ad.MEMORY;
            case LIGHT_WEIGHT:
                return Ad.LIGHT_WEIGHT;
            default:
                throw new IllegalArgumentException(type.toString());
        }
    }
}
