// Stand-in for the Facebook SDK's Sharer: what a share dialog answers.
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
