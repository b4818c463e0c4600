// Stand-in for AppLovin MAX's reward (com.applovin.mediation.MaxReward); callers read nothing from it.
package com.applovin.mediation;

public interface MaxReward {
}
