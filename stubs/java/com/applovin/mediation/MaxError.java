// Stand-in for AppLovin MAX's error (com.applovin.mediation.MaxError); the stand-in ads never fail.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
