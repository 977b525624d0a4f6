// Stand-in for Amazon's in-app purchasing SDK: the answer to a purchase updates request, never sent here.
package com.amazon.inapp.purchasing;

public class PurchaseUpdatesResponse {
}
