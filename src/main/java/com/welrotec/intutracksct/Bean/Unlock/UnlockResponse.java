/*
 * Adds nothing to BaseResponse; it only types the result of the unlock call.
 */
package com.welrotec.intutracksct.Bean.Unlock;

import com.welrotec.intutracksct.Bean.BaseResponse;

public class UnlockResponse extends BaseResponse {
}
