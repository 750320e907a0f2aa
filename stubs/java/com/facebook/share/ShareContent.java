// Stand-in for the Facebook SDK's ShareContent (sign-in and share service, not rebuilt).
package com.facebook.share;

public abstract class ShareContent {
}
