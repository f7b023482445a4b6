package com.quavedor.oldsdk.library;

public final class R {
    public static final class string {
        public static final int xl_sdk_token_empty_tips = 2131427441;

        private string() {
        }
    }

    private R() {
    }
}
