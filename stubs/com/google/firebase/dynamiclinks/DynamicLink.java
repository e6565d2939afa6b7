// Stand-in for Firebase Dynamic Links (not served here): a long link built from its parts.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

/**
 * Builds long links locally; short links come from FirebaseDynamicLinks in this process instead of
 * Firebase's server.
 */
public class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {
        private final FirebaseDynamicLinks links;
        private Uri link;
        private String domainUriPrefix;
        private Uri longLink;
        private String packageName;

        Builder(FirebaseDynamicLinks links) {
            this.links = links;
        }

        public Uri getLink() {
            return link;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public String getDomainUriPrefix() {
            return domainUriPrefix;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Uri getLongLink() {
            return longLink;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            this.packageName = parameters.packageName;
            return this;
        }

        /** The long link: the domain with the deep link and the Android package as parameters. */
        public DynamicLink buildDynamicLink() {
            Uri.Builder uri = Uri.parse(domainUriPrefix).buildUpon().appendQueryParameter("link", String.valueOf(link));
            if (packageName != null) {
                uri.appendQueryParameter("apn", packageName);
            }
            return new DynamicLink(uri.build());
        }

        /**
         * The suffix argument is ignored, unlike Firebase, which picks a short or unguessable path
         * by it.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            return links.shorten(longLink != null ? longLink : buildDynamicLink().getUri());
        }
    }

    public static class AndroidParameters {
        final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static class Builder {
            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }
}
