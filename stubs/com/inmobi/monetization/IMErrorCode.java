// Stand-in for the InMobi SDK's error codes: only NO_FILL is answered.
package com.inmobi.monetization;

public enum IMErrorCode {
    NO_FILL
}
