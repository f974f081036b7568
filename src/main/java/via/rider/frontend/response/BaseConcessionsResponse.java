/*
 * Holds the fields that the concrete concessions responses share. Subclasses feed them in through
 * the protected constructor and read them through the getters, and only the settings list can be
 * replaced later.
 */
package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.rider.concessions.ConcessionActivityTitles;
import via.rider.frontend.entity.rider.concessions.ConcessionsSettings;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * What the get and set concessions responses share, so the screen handles either one. The list is
 * settable because the client puts the WAV pseudo-concession at its head.
 */
public abstract class BaseConcessionsResponse extends BaseResponse {
    /**
     * Not final, unlike the other fields, so setConcessionsSettings can swap the list.
     */
    private List<ConcessionsSettings> concessionsSettings;
    private final String concessionSuccessMessage;
    private final ConcessionActivityTitles concessionActivityTitles;
    private final Boolean success;

    protected BaseConcessionsResponse(String uuid, List<ConcessionsSettings> concessionsSettings,
                                      String concessionSuccessMessage,
                                      ConcessionActivityTitles concessionActivityTitles, Boolean success) {
        // uuid is the only value BaseResponse receives.
        super(uuid);
        this.concessionsSettings = concessionsSettings;
        this.concessionSuccessMessage = concessionSuccessMessage;
        this.concessionActivityTitles = concessionActivityTitles;
        this.success = success;
    }

    public List<ConcessionsSettings> getConcessionsSettings() {
        return concessionsSettings;
    }

    /**
     * Replaces the reference only; the previous list itself is not changed.
     */
    public void setConcessionsSettings(List<ConcessionsSettings> concessionsSettings) {
        this.concessionsSettings = concessionsSettings;
    }

    public String getConcessionSuccessMessage() {
        return concessionSuccessMessage;
    }

    public ConcessionActivityTitles getConcessionActivityTitles() {
        return concessionActivityTitles;
    }

    /**
     * A boxed Boolean, so it can be null when no value was given, and unboxing it without a check
     * would throw.
     */
    public Boolean getSuccess() {
        return success;
    }
}
