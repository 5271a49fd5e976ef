// Stand-in for the Sourcepoint consent library: the account, property and campaign that name the
// consent message. The consent service can't be had here, so nothing reads them.
package com.sourcepoint.cmplibrary.creation;

import com.sourcepoint.cmplibrary.data.network.util.CampaignsEnv;
import com.sourcepoint.cmplibrary.exception.CampaignType;

public class SpConfigDataBuilder {

    public static final class SpConfig {
    }

    public SpConfigDataBuilder addAccountId(int accountId) { return this; }

    public SpConfigDataBuilder addPropertyId(int propertyId) { return this; }

    public SpConfigDataBuilder addPropertyName(String propertyName) { return this; }

    public SpConfigDataBuilder addCampaignsEnv(CampaignsEnv env) { return this; }

    public SpConfigDataBuilder addMessageTimeout(long millis) { return this; }

    public SpConfigDataBuilder addCampaign(CampaignType campaign) { return this; }

    public SpConfig build() { return new SpConfig(); }
}
