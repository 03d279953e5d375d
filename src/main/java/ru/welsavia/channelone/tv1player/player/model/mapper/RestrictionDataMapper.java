/*
 * Converts a restrictions API result into RestrictionData: each restriction model becomes a
 * Restriction whose timestamps are scaled from seconds to milliseconds, with null lists and null
 * entries dropped and missing values replaced by -1 or false. The static entry point delegates to
 * the singleton INSTANCE, which works through mapRestrictions, mapRestriction and
 * normalizeStringList in that nesting. Nothing is stored between calls, so the methods can be
 * called in any order.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper;

import java.util.ArrayList;
import java.util.List;

import ru.welsavia.channelone.tv1player.api.entries.RestrictionApiModel;
import ru.welsavia.channelone.tv1player.api.entries.RestrictionsResult;
import ru.welsavia.channelone.tv1player.player.model.Restriction;
import ru.welsavia.channelone.tv1player.player.model.RestrictionData;

public final class RestrictionDataMapper {
    public static final RestrictionDataMapper INSTANCE = new RestrictionDataMapper();

    private RestrictionDataMapper() {
    }

    /**
     * A null result gives an empty restriction list and a current time of -1; otherwise currentTs
     * is read as seconds and multiplied, so 1700 becomes 1,700,000 ms.
     */
    public static final RestrictionData mapApiResultToRestriction(RestrictionsResult result) {
        return new RestrictionData(
                INSTANCE.mapRestrictions(result),
                (result == null ? null : Long.valueOf(result.getCurrentTs())) == null ? -1 : result.getCurrentTs() * 1000// in ms
        );
    }

    public final List<Restriction> mapRestrictions(RestrictionsResult result) {
        List<Restriction> restrictions = new ArrayList<>();

        // A null result or a null model list leaves the returned list empty rather than null.
        if ((result == null ? null : result.getRestrictionApiModels()) != null) {
            for (RestrictionApiModel restriction : result.getRestrictionApiModels()) {
                restrictions.add(mapRestriction(restriction));
            }
        }

        return restrictions;
    }

    public final Restriction mapRestriction(RestrictionApiModel model) {
        // A null model yields the Companion's empty restriction; a null begin or end timestamp
        // becomes -1 instead of being multiplied, and a null broadcasting flag counts as false.
        return model == null ? Restriction.Companion.createEmptyRestrictionList() : new Restriction(
                (model.getBeginTs() == null ? null : model.getBeginTs() * 1000) == null ? -1 : model.getBeginTs() * 1000, // in ms
                (model.getEndTs() == null ? null : model.getEndTs() * 1000) == null ? -1 : model.getEndTs() * 1000, // in ms
                normalizeStringList(model.getAllowedCountries()),
                normalizeStringList(model.getAllowedGeo()),
                normalizeStringList(model.getForbiddenCountries()),
                normalizeStringList(model.getForbiddenGeo()),
                model.getBroadcastingAllowed() == null ? false : model.getBroadcastingAllowed()
        );
    }

    /**
     * Copies the non-null entries in their original order, so a null input gives an empty list,
     * never null.
     */
    public final List<String> normalizeStringList(List<String> list) {
        List<String> normalizedList = new ArrayList<>();
        if (list != null) {
            for (String value : list) {
                if (value == null) continue;
                normalizedList.add(value);
            }
        }
        return normalizedList;
    }
}
