/*
 * Maps check-in keys to integer values held in ValueRegistry; a key is either a group prefix alone
 * or a prefix, a "/" and a package name. The constructor adds the instance to a shared static
 * ObserverList, adds fixed entries for the CNAD, CN, CNNes and EN groups, and then adds plugin
 * entries stored in CheckinPackageStore. accepts admits any key starting with "CheckIn", and
 * getValue answers unregistered keys with a fallback chosen by the key's group prefix.
 */
package com.jalvedex.checkin;

import com.jalvedex.checkin.data.CheckinPackageStore;
import com.jalvedex.service.ValueRegistry;
import com.jalvedex.utils.ObserverList;

import java.util.Map;

public class CheckInAppRegistry extends ValueRegistry {
    /**
     * Every constructed registry is added to this one static list, and this class never removes
     * any.
     */
    private static ObserverList instances = new ObserverList();

    public CheckInAppRegistry(String prefix) {
        super(prefix);

        // The instance joins the list before any entry is added, so it is already listed while its
        // entries are still being filled.
        instances.add(this);

        // CN
        addEntry("CheckInCNAD/com.jalvedex.pie2", 83);
        addEntry("CheckInCN/com.jalvedex.pie", 33);
        addEntry("CheckInCN/com.jalvedex.papayamarketfree", -467);
        addEntry("CheckInCN/com.jalvedex.papayamarketfarm", -468);
        addEntry("CheckInCN/com.jalvedex.papayamarketfarm1", -469);
        addEntry("CheckInCN/com.jalvedex.papayamarketPapafish", -470);
        addEntry("CheckInCN/com.jalvedex.papayamarketLinlink", -471);
        addEntry("CheckInCN/com.jalvedex.papayamarketSLinlink", -472);
        addEntry("CheckInCN/com.jalvedex.papayamarketparadise", -473);
        addEntry("CheckInCN/com.jalvedex.papayamarketLander1", -474);
        addEntry("CheckInCN/com.jalvedex.papayamarketLander", -475);
        addEntry("CheckInCN/com.jalvedex.papayamarketMahjang", -476);
        addEntry("CheckInCN/com.jalvedex.papayamarketBobble_hd", -477);
        // Bare group keys without a slash match only by exact registration; an unregistered bare
        // key such as "CheckInCN4th" gets the final fallback of -4467.
        addEntry("CheckInCN", -567);
        // This bare key gives -1467, yet an unregistered key under it, such as "CheckInCN2nd/x",
        // gets -967 from getValue.
        addEntry("CheckInCN2nd", -1467);
        addEntry("CheckInCN3rd", -1967);

        // CN NES
        addEntry("CheckInCNNes/com.ggnes.contra30life", -1967);
        addEntry("CheckInCNNes/com.ggnes.technos4in1", -1968);
        addEntry("CheckInCNNes/com.ggnes.adventureisland3in1", -1969);
        addEntry("CheckInCNNes/com.ggnes.supermario4in1", -1970);
        addEntry("CheckInCNNes/com.ggnes.circuscharlie", -1971);
        addEntry("CheckInCNNes/com.ggnes.finalfight", -1972);
        addEntry("CheckInCNNes/com.ggnes.tankallin1", -1973);
        addEntry("CheckInCNNes/com.ggnes.nekketsusoccerleague", -1974);
        addEntry("CheckInCNNes/com.ggnes.contra3", -1975);
        addEntry("CheckInCNNes/com.ggnes.rivercityransomjp", -1976);
        addEntry("CheckInCNNes/com.ggnes.chipndale", -1977);
        addEntry("CheckInCNNes/com.ggnes.nekketsusoccerleague3", -1978);
        addEntry("CheckInCNNes/com.ggnes.supercontra", -1979);
        addEntry("CheckInCNNes/com.ggnes.ninjagaiden2in1", -1980);
        addEntry("CheckInCNNes/com.ggnes.salamander", -1981);
        addEntry("CheckInCNNes/com.ggnes.jackal", -1982);
        addEntry("CheckInCNNes/com.ggnes.tank", -1983);
        addEntry("CheckInCNNes/com.ggnes.tenchiwokuarau", -1984);
        addEntry("CheckInCNNes/com.ggnes.streetchallenge", -1985);
        addEntry("CheckInCNNes/com.ggnes.advlnd2", -1986);
        addEntry("CheckInCNNes/com.ggnes.supermario3", -1987);
        addEntry("CheckInCNNes/com.ggnes.contra", -1988);
        addEntry("CheckInCNNes/com.ggnes.rivercityransomjp", -1989);
        addEntry("CheckInCNNes/com.ggnes.soreyukedaiundoukai", -1990);
        addEntry("CheckInCNNes/com.ggnes.chipndale2", -1991);
        addEntry("CheckInCNNes/com.ggnes.dunkheroes", -1992);
        addEntry("CheckInCNNes/com.ggnes.rikikunio", -1993);
        addEntry("CheckInCNNes/com.ggnes.tomy", -1994);
        addEntry("CheckInCNNes/com.ggnes.drangonball", -1995);
        addEntry("CheckInCNNes/com.ggnes.captaintsubasa", -1996);
        addEntry("CheckInCNNes", -2467);

        // EN
        addEntry("CheckInEN/com.jalvedex.pieen", -2467);
        addEntry("CheckInEN/com.jalvedex.papayafree3", -2967);
        addEntry("CheckInEN/com.jalvedex.papayaandroidfarm", -2968);
        addEntry("CheckInEN/com.jalvedex.papayafarm2012", -2969);
        addEntry("CheckInEN/com.jalvedex.papayaandroidfarm_hd", -2970);
        addEntry("CheckInEN/com.jalvedex.papayaFish_hd", -2971);
        addEntry("CheckInEN/com.jalvedex.papayapetparadise", -2972);
        addEntry("CheckInEN/com.jalvedex.papayaFish", -2973);
        addEntry("CheckInEN/com.jalvedex.papayaDiamond", -2974);
        addEntry("CheckInEN/com.jalvedex.papayafarm2011", -2975);
        addEntry("CheckInEN/com.jalvedex.papayaandroidpet", -2976);
        addEntry("CheckInEN/com.jalvedex.papayaandroidpark", -2977);
        addEntry("CheckInEN/com.jalvedex.papayaBobble", -2978);
        addEntry("CheckInEN/com.jalvedex.papayaBlackjack", -2979);
        addEntry("CheckInEN/com.jalvedex.papayaandroidPoker", -2980);
        addEntry("CheckInEN/com.jalvedex.papayaBobble_hd", -2981);
        addEntry("CheckInEN/com.jalvedex.papayaChess", -2982);
        addEntry("CheckInEN/com.jalvedex.papayaSLinlink_hd", -2983);
        addEntry("CheckInEN/com.jalvedex.papayaFive", -2984);
        addEntry("CheckInEN/com.jalvedex.papayaLinlink", -2985);
        addEntry("CheckInEN/com.jalvedex.papayaOthello", -2986);
        addEntry("CheckInEN", -3367);
        addEntry("CheckInEN2nd", -3967);
        addEntry("CheckInEN3rd", -4467);

        // Plugin entries are added last, through addStoredEntry; if the store returns a null map,
        // they are skipped.
        CheckinPackageStore cs = CheckinPackageStore.getInstance();
        Map<String, Integer> plugins = cs.getPlugins();
        if (plugins != null) {
            for (String pkg : plugins.keySet()) {
                addStoredEntry(pkg, plugins.get(pkg));
            }
        }
    }

    @Override
    public boolean accepts(String pkg) {
        // A null key is rejected before any lookup. Any key starting with "CheckIn" is accepted
        // even if it was never registered, and getValue then picks its fallback; for example
        // "CheckInEN/com.example" is accepted and maps to -2967.
        return pkg != null && (super.accepts(pkg) || pkg.startsWith("CheckIn"));
    }

    // Unregistered keys fall back to a value chosen by their prefix group
    @Override
    public int getValue(String pkg) {
        int result = -967;
        // Registered keys take priority over the prefix fallbacks. For example,
        // "CheckInCN/com.jalvedex.pie" gives 33, not the CN group value -467.
        if (super.accepts(pkg)) {
            result = super.getValue(pkg);
        } else if (pkg.startsWith("CheckInCNAD/")) {
            result = 133;
        } else if (pkg.startsWith("CheckInCN/")) {
            result = -467;
        } else if (pkg.startsWith("CheckInCN2nd/") || pkg.startsWith("CheckInCN3rd/")) {
            result = -967;
        } else if (pkg.startsWith("CheckInCNNes/")) {
            result = -1967;
        } else if (pkg.startsWith("CheckInEN/")) {
            result = -2967;
        } else if (pkg.startsWith("CheckInEN2nd/")) {
            result = -3467;
        } else if (pkg.startsWith("CheckInEN3rd/")) {
            result = -3967;
        } else {
            // Any other key ends here, such as an unregistered bare "CheckInEN2nd" or a key under
            // an unlisted prefix.
            result = -4467;
        }

        return result;
    }
}
